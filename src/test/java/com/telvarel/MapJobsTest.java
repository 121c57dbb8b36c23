/*
 * Drives map jobs from the real main screen: docks, sliders, zoom buttons, the 3D view, sharing,
 * layer choice, geo links, gestures and settings. Static helpers are shared with OfflineJobsTest:
 * garder saves TileCache's three static fields by reflection before each test, ecranPrincipal
 * clears them and opens a fresh main screen once its store is restored, and remettre puts the
 * dock, the trace mode and the saved fields back afterwards. Tests that reach the network point
 * Serveurs at local servers through a system property, cleared in a finally block.
 */
package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.compose.ui.platform.ComposeView;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.telvarel.dock.DockState;
import com.telvarel.global.Global;
import com.telvarel.maps.domain.Layer;
import com.telvarel.maps.presentation.MapLayerModel;
import com.telvarel.maps.presentation.MapLayerSelectionActivity;
import com.telvarel.maps.presentation.MapLayerSelectionViewModel;
import com.telvarel.settings.BooleanSetting;
import com.telvarel.settings.IntSetting;
import com.telvarel.settings.data.SettingsRepository;
import com.telvarel.settings.presentation.SettingsActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** Map display jobs, each started from the main screen's docks as the user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapJobsTest {

    /**
     * One application per test instance; its shadow records the activities the screens start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The app's state outlives the test, as in one process: the tile cache's folders are put aside
     * and back, and the next test finds the scale bar and the waypoints layer.
     */
    @Before
    public void garderLeCache() throws Exception {
        garder();
    }

    @After
    public void remettreLaCarte() throws Exception {
        remettre();
    }

    static void garder() throws Exception {
        // Clears the three fields and keeps what they held, so remettre can hand them back after
        // the test.
        cacheAvant = cache(new Object[3]);
    }

    static void remettre() throws Exception {
        // Needs garder to have run first: with cacheAvant still null, cache throws
        // NullPointerException on valeurs[i].
        ModeleCartes.getInstance().setDockState(DockState.DOCK_TELVAREL);
        // Written to the field directly, putting the layer back in waypoints mode whatever mode
        // the test left.
        ModeleCartes.getInstance().getCoucheTrace().mode = Couche_trace.Mode.REPERES;
        // The value returned here, the fields as the test left them, is dropped.
        cache(cacheAvant);
    }

    /** The tile cache's folders as the tests before found them. */
    private static Object[] cacheAvant;

    /** Sets the tile cache's instance and folders, returning the former ones. */
    private static Object[] cache(Object[] valeurs) throws Exception {
        // The order of these names is the order of the values array: index 0 the instance, 1 the
        // root folder, 2 the photos folder.
        String[] noms = {"cache", "telvarelRootDir", "photosDir"};
        Object[] anciennes = new Object[noms.length];
        for (int i = 0; i < noms.length; i++) {
            // getDeclaredField reaches private fields, and get(null) and set(null) work only
            // because they are static; a renamed field throws NoSuchFieldException out of the
            // test.
            java.lang.reflect.Field champ = TileCache.class.getDeclaredField(noms[i]);
            champ.setAccessible(true);
            // Read before it is written, so the returned array holds the former values: cache(new
            // Object[3]) returns {instance, root, photos} as they were and leaves all three null.
            anciennes[i] = champ.get(null);
            champ.set(null, valeurs[i]);
        }
        return anciennes;
    }

    private static void idle() {
        // Runs what the main looper has due within the next 500 ms of its clock, so posted or
        // delayed work from a click completes before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The main screen after the boot's part (mounted storage, the tile cache's folders), once its store is loaded. */
    static TelvarelActivity ecranPrincipal() throws Exception {
        // Reported mounted before the cache is rebuilt, so the cache sees usable external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each test has its own storage folders, where a phone keeps one: the cache starts anew as in a new process.
        cache(new Object[3]);
        // Called before the screen opens, so the cache is in place when the screen first asks for
        // it.
        TileCache.getInstance();
        TelvarelActivity ecran = AppHost.openMainScreen();
        Mag_reperes_traces_file magasin = (Mag_reperes_traces_file) ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
        // The same bounded wait as in the main screen test: 200 rounds of 50 ms looper time and 10
        // ms real sleep.
        for (int i = 0; i < 200 && !magasin.isRestaurationFaite(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(magasin.isRestaurationFaite());
        return ecran;
    }

    /** The maps dock's fade slider and 3D view; the zoom dock's min and max. */
    @Test
    public void mapsDockFadesOpens3DAndZoomButtonsJump() throws Exception {
        TelvarelActivity ecran = ecranPrincipal();
        ModeleCartes mc = ModeleCartes.getInstance();
        // Scale bar, then the tools dock's maps button, opens the maps dock.
        ecran.findViewById(R.id.dock).performClick();
        ecran.findViewById(R.id.bt_fondu).performClick();
        assertEquals(DockState.DOCK_MAPS, mc.getDockState());

        ((SeekBar) ecran.findViewById(R.id.couche_fondu)).setProgress(30);
        assertEquals(30, mc.getFonduCour());
        assertEquals(30, ((SeekBar) ecran.findViewById(R.id.couche_fondu_v2)).getProgress());

        // The zoom is read after idle, so a change the click posts has been applied; the plus
        // button goes to 16 and the minus button to 8.
        ecran.findViewById(R.id.bt_zoom_plus).performClick();
        idle();
        assertEquals(16, mc.getZoomCourant());
        ecran.findViewById(R.id.bt_zoom_moins).performClick();
        idle();
        assertEquals(8, mc.getZoomCourant());

        // The 3D view builds its terrain and camera (drawing needs the OpenGL thread, which the host lacks).
        shadowOf(app).clearNextStartedActivities();
        ecran.findViewById(R.id.bt_3D).performClick();
        // The 3D screen is built from that intent; only setup runs, no frame is drawn.
        Telvarel3DActivity vue3D = Robolectric.buildActivity(Telvarel3DActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertSame(vue3D.findViewById(R.id.the_3d_view), Cont_3D.getInstance());
        assertNotNull(Cont_3D.getInstance().camera);
    }

    /** The share button writes the map's screenshot and hands it to a share chooser. */
    @Test
    public void exportWritesScreenshotAndOpensShareChooser() throws Exception {
        TelvarelActivity ecran = ecranPrincipal();
        // Deleted first so that a non-empty file can only come from this click; File.length is 0
        // for a missing file.
        File png = new File(TileCache.getTelvarelDir(), "screenshot.png");
        png.delete();
        shadowOf(app).clearNextStartedActivities();
        ecran.findViewById(R.id.carte_export).performClick();
        assertTrue(png.length() > 0);
        Intent choix = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, choix.getAction());
        // The chooser carries the real share intent as its extra; the first stream item must be
        // served by the app's own content provider authority.
        Intent partage = choix.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, partage.getAction());
        Uri uri = (Uri) partage.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("com.telvarel", uri.getAuthority());
    }

    /**
     * The background choice is saved on back and the map reopens;
     * turning winter hiking on warns, and without a licence the map asks no tile of that paid layer
     * while it fetches the free slopes layer chosen with it.
     */
    @Test
    public void layerScreenSavesChoicesWarnsOnWinterHikingAndPaidLayerStaysRefused() throws Exception {
        // Snapshot of the shared layer choice: the background, then the opaque foreground layer
        // followed by the transparent ones, in the form setAvantPlan takes back.
        CouchesSelectionnees couches = ModeleCartes.getInstance().getSelectionCouche();
        int fond = couches.getCoucheArrierePlan();
        List<Integer> avant = new ArrayList<>(List.of(couches.getCoucheAvantPlanOpaque()));
        avant.addAll(couches.getCouchesAvantPlanTransparent());
        try (ServeursLocaux serveurs = new ServeursLocaux()) {
            // Set for the whole layer choice so its tile requests go to the local servers; the
            // finally clears it even when an assert fails.
            System.setProperty(Serveurs.PROPRIETE, serveurs.adresse());
            choisirCouches(serveurs);
        } finally {
            System.clearProperty(Serveurs.PROPRIETE);
            couches.setArrierePlan(fond); // the map model outlives the test
            couches.setAvantPlan(avant);
        }
    }

    private void choisirCouches(ServeursLocaux serveurs) throws Exception {
        TelvarelActivity ecran = ecranPrincipal();
        shadowOf(app).clearNextStartedActivities();
        ecran.findViewById(R.id.bt_fondu_ar).performClick();
        MapLayerSelectionActivity choix = Robolectric.buildActivity(MapLayerSelectionActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The view model's list mixes map entries with other kinds of rows, so positions are
        // searched rather than fixed.
        List<? extends MapLayerModel> cartes = new ViewModelProvider(choix).get(MapLayerSelectionViewModel.class).mapModels;
        int i = 0;
        while (!(cartes.get(i) instanceof MapLayerModel.MapModel) || ((MapLayerModel.MapModel) cartes.get(i)).getSelected()) i++;
        ligne(choix, R.id.mapSelectionRecyclerView, i).performClick();
        // Back saves the choice into the shared model and starts the map again with
        // FLAG_ACTIVITY_CLEAR_TOP, so the existing map comes forward instead of a second one.
        choix.onBackPressed();
        assertEquals(((MapLayerModel.MapModel) cartes.get(i)).getId(), ModeleCartes.getInstance().getSelectionCouche().getCoucheArrierePlan());
        Intent carte = shadowOf(app).getNextStartedActivity();
        assertEquals(TelvarelActivity.class.getName(), carte.getComponent().getClassName());
        assertTrue((carte.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        ecran.findViewById(R.id.bt_fondu_av).performClick();
        choix = Robolectric.buildActivity(MapLayerSelectionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((TabLayout) choix.findViewById(R.id.mapLayerSelectionTabLayout)).getTabAt(1).select();
        idle();
        List<? extends MapLayerModel> couches = new ViewModelProvider(choix).get(MapLayerSelectionViewModel.class).layerModels;
        int hiver = 0;
        while (!(couches.get(hiver) instanceof MapLayerModel.LayerModel)
                || ((MapLayerModel.LayerModel) couches.get(hiver)).getId() != Layer.RANDONNEES_HIVERNALES.getId()) hiver++;
        ViewGroup contenu = choix.findViewById(android.R.id.content);
        // Child count taken before the click: the warning must be added as a new ComposeView right
        // after the existing children.
        int vues = contenu.getChildCount();
        ligne(choix, R.id.layerSelectionRecyclerView, hiver).performClick();
        idle();
        assertTrue(contenu.getChildAt(vues) instanceof ComposeView);
        int pentes = 0;
        while (!(couches.get(pentes) instanceof MapLayerModel.LayerModel)
                || ((MapLayerModel.LayerModel) couches.get(pentes)).getId() != Layer.PENTES.getId()) pentes++;
        // Slopes is chosen alongside winter hiking, so the reopened map has one layer it may fetch
        // and one it must not.
        ligne(choix, R.id.layerSelectionRecyclerView, pentes).performClick();

        choix.onBackPressed();
        // Reopening the map makes it request tiles for the chosen layers.
        Robolectric.buildActivity(TelvarelActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Up to 100 rounds of 500 ms looper time and 100 ms real sleep, until a logged call for
        // the slopes layer ends in 200; then no call may name the winter layer at all.
        for (int n = 0; n < 100 && serveurs.appels.stream().noneMatch(a -> a.contains("SLOPES.MOUNTAIN") && a.endsWith("200")); n++) {
            idle();
            Thread.sleep(100);
        }
        assertTrue(serveurs.appels.stream().anyMatch(a -> a.contains("SLOPES.MOUNTAIN") && a.endsWith("200")));
        assertTrue(serveurs.appels.stream().noneMatch(a -> a.contains("RANDO.HIVERNALE")));
    }

    /** The row at this position of a screen's list, scrolled into view. */
    private static View ligne(Activity ecran, int liste, int position) {
        RecyclerView vue = ecran.findViewById(liste);
        // A RecyclerView only holds view holders for laid-out rows, so the list is scrolled and
        // idled first; without that, findViewHolderForAdapterPosition gives null and this line
        // throws.
        vue.scrollToPosition(position);
        idle();
        return vue.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A geo: link opens the app, and the map opens centred there at the link's zoom. */
    @Test
    public void geoLinkCentresTheMap() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppHost.startProviders();
        // Every permission the manifest requests is granted, so the boot path is not held at a
        // permission prompt.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The link carries a latitude, a longitude and z=14; the boot screen reads it and the main
        // screen opened next centres there.
        Robolectric.buildActivity(TelvarelBootActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:45.832,6.865?z=14"))).setup();
        idle();
        try {
            ecranPrincipal();
            assertEquals(14, ModeleCartes.getInstance().getZoomCourant());
            Geo_coords centre = Cont_ign.getInstance().coords_centre_ecran();
            // Compared to within 0.01 degrees, since the centre is recomputed from screen pixels.
            assertEquals(45.832, centre.getLatitude(), 0.01);
            assertEquals(6.865, centre.getLongitude(), 0.01);
        } finally {
            Global.INSTANCE.setCoordsGeo(null); // the app's state outlives the test
        }
    }

    /** Two fingers held still on the map for a second put the measuring tool between them. */
    @Test
    public void twoFingerHoldShowsTheMeasuringTool() throws Exception {
        ecranPrincipal();
        Cont_ign carte = Cont_ign.getInstance();
        OutilMesure outil = ModeleCartes.getInstance().getCoucheTrace().getOutilMesure();
        assertFalse(outil.isVisible());
        // Pointer ids 0 and 1 at (100, 200) and (220, 200): two fingers 120 px apart on one line.
        MotionEvent.PointerProperties[] doigts = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] points = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            doigts[i].id = i;
            points[i].x = 100 + 120 * i;
            points[i].y = 200;
        }
        // ACTION_DOWN with a pointer count of 1 takes only the first finger; the second joins 10
        // ms later through POINTER_DOWN, its index 1 shifted into the action bits.
        carte.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, doigts, points, 0, 0, 1, 1, 0, 0, 0, 0));
        carte.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, doigts, points, 0, 0, 1, 1, 0, 0, 0, 0));
        // Moves at 20, 30, 40 and 50 ms with unchanged coordinates: the fingers stay still.
        for (int t = 20; t < 60; t += 10) {
            carte.onTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_MOVE, 2, doigts, points, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The hold is timed in real time, so the test sleeps up to 30 rounds of 100 ms, idling the
        // looper after each.
        for (int i = 0; i < 30 && !outil.isVisible(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(outil.isVisible());
    }

    /** The map settings set the default coordinate format and switch MGRS on. */
    @Test
    public void mapSettingsChooseCoordinateFormats() throws Exception {
        TelvarelActivity ecran = ecranPrincipal();
        ecran.findViewById(R.id.info).performClick();
        SettingsActivity reglages = Robolectric.buildActivity(SettingsActivity.class, shadowOf(ecran).getNextStartedActivity()).setup().get();
        PreferenceFragmentCompat liste = (PreferenceFragmentCompat) reglages.getSupportFragmentManager().findFragmentById(R.id.settings);
        // The root settings screen's second entry opens the map settings; the fragment is then
        // replaced, which is why it is looked up again below.
        liste.onPreferenceTreeClick(liste.getPreferenceScreen().getPreference(1));
        idle();
        PreferenceFragmentCompat carte = (PreferenceFragmentCompat) reglages.getSupportFragmentManager().findFragmentById(R.id.settings);
        ListPreference format = carte.findPreference(IntSetting.DEFAULT_COORDINATES.getKey());
        // callChangeListener runs first and setValue only if it accepts, as a user's choice would;
        // that listener is what sets Geo_coords.unite_pos and the stored setting.
        if (format.callChangeListener("1")) format.setValue("1");
        assertEquals(1, Geo_coords.unite_pos);
        assertEquals(1, (int) SettingsRepository.get(IntSetting.DEFAULT_COORDINATES));
        // Read before the click so the check holds whichever state MGRS started in: one click must
        // flip both the live flag and the stored setting.
        boolean mgrs = Geo_coords.mgrs_actif;
        ((TwoStatePreference) carte.findPreference(BooleanSetting.MGRS_ENABLED.getKey())).performClick();
        assertEquals(!mgrs, Geo_coords.mgrs_actif);
        assertEquals(!mgrs, SettingsRepository.get(BooleanSetting.MGRS_ENABLED));
    }
}
