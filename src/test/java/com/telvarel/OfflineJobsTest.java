package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.telvarel.dock.DockState;
import com.telvarel.maps.domain.LayerIdsKt;
import com.telvarel.premium.IsActivatedUseCase;
import com.telvarel.premium.features.Feature;
import com.telvarel.premium.features.MapSet;
import com.telvarel.settings.BooleanSetting;
import com.telvarel.settings.data.SettingsRepository;

import java.sql.SQLException;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Offline areas and tile cache jobs, from the main screen's offline dock. Without the
 * entitlement the paid offline-map functions stay refused; behind the gate, the test's own call on
 * the stand-in grants the account the offline maps, the user signs in and does the job.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /** The stand-in servers of a test that signs in, and its main screen. */
    private ServeursLocaux serveurs;
    private ActivityController<TelvarelActivity> principal;

    @Before
    public void garderLeCache() throws Exception {
        MapJobsTest.garder();
    }

    @After
    public void remettreLaCarte() throws Exception {
        EmpriseRetriever.getInstance().interrompre(true); // the retriever is static: no download goes on into the next test
        MapJobsTest.remettre();
        if (serveurs != null) {
            System.clearProperty(Serveurs.PROPRIETE);
            serveurs.close();
        }
    }

    private TelvarelActivity dockHorsLigne() throws Exception {
        return dockHorsLigne(MapJobsTest.ecranPrincipal());
    }

    private TelvarelActivity dockHorsLigne(TelvarelActivity ecran) {
        ecran.findViewById(R.id.dock).performClick();
        ecran.findViewById(R.id.bt_cache).performClick();
        assertEquals(DockState.DOCK_CACHE, ModeleCartes.getInstance().getDockState());
        shadowOf(app).clearNextStartedActivities();
        return ecran;
    }

    private <T extends Activity> T suivante(Class<T> classe) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(classe.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    /**
     * Behind the gate: the test's own call on the stand-in grants the account the offline maps, and
     * the IGN France maps that every layer of the catalogue belongs to (without them an area holds no
     * tile); the user signs in from the connection screen, which opens the main map.
     */
    private TelvarelActivity connecte() throws Exception {
        serveurs = new ServeursLocaux();
        System.setProperty(Serveurs.PROPRIETE, serveurs.adresse());
        serveurs.comptes.inscrire("Anne", "Martin", "anne@example.org", "Abcdefg1");
        serveurs.comptes.accorder("anne@example.org", Feature.OFFLINE_MAPS.getId());
        serveurs.comptes.accorder("anne@example.org", MapSet.IGN_FRANCE_MAPS.getId());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TileCache.getInstance();
        AppHost.startProviders();
        FragmentActivity connexion = AppHost.openConnectionScreen();
        AppHost.attendre(400, () -> connexion.findViewById(R.id.homeOpenLoginButton) != null, "the connection home");
        connexion.findViewById(R.id.homeOpenLoginButton).performClick();
        AppHost.attendre(400, () -> connexion.findViewById(R.id.loginButton) != null, "the login form");
        ((EditText) connexion.findViewById(R.id.loginEmailEditText)).setText("anne@example.org");
        ((EditText) connexion.findViewById(R.id.loginPasswordEditText)).setText("Abcdefg1");
        shadowOf(app).clearNextStartedActivities();
        connexion.findViewById(R.id.loginButton).performClick();
        // the account's subscription found again: its message's OK goes on to the main map
        int ok = com.google.android.material.R.id.snackbar_action;
        AppHost.attendre(400, () -> connexion.findViewById(ok) != null && connexion.findViewById(ok).isShown(), "the recovery message");
        connexion.findViewById(ok).performClick();
        Intent[] carte = new Intent[1];
        AppHost.attendre(400, () -> (carte[0] = shadowOf(app).getNextStartedActivity()) != null, "the main map");
        AppHost.attendre(400, () -> IsActivatedUseCase.feature(Feature.OFFLINE_MAPS), "the account's entitlements");
        principal = Robolectric.buildActivity(TelvarelActivity.class, carte[0]).setup();
        Mag_reperes_traces_file magasin = (Mag_reperes_traces_file) ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
        AppHost.attendre(200, magasin::isRestaurationFaite, "the store loaded");
        return principal.get();
    }

    /** The frame of the area to load, as the offline dock's frame button draws it. */
    private static Vue_cadre_remplir cadre(TelvarelActivity ecran) {
        ecran.findViewById(R.id.cache_cadres).performClick();
        assertEquals(Couche_trace.Mode.EMPRISE, ModeleCartes.getInstance().getCoucheTrace().getMode());
        return ModeleCartes.getInstance().getCoucheTrace().cadre_cache;
    }

    /** A finger's tap on the map, confirmed once the double tap's delay is over. */
    private static void toucherLaCarte(int x, int y) {
        long t = SystemClock.uptimeMillis();
        Cont_ign.getInstance().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        Cont_ign.getInstance().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    /** Without the entitlement, the area frame is refused with the app's message; with no frame, no fill. */
    @Test
    public void frameAndDownloadAreRefusedWithoutLicence() throws Exception {
        TelvarelActivity ecran = dockHorsLigne();
        ecran.findViewById(R.id.cache_cadres).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ecran.getString(R.string.fonctions_cache), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertTrue(ModeleCartes.getInstance().getCoucheTrace().getMode() != Couche_trace.Mode.EMPRISE);
        assertFalse(ecran.findViewById(R.id.cache_remplir).isEnabled());
        ecran.findViewById(R.id.cache_remplir).performClick();
        assertTrue(DatabaseManager.getInstance().getAllEmprise().isEmpty());
    }

    /** The frame's detail spot opens the area's scales; unticking one takes its tiles off the area. */
    @Test
    public void frameDetailSpotTunesTheAreaScales() throws Exception {
        TelvarelActivity ecran = dockHorsLigne(connecte());
        Vue_cadre_remplir cadre = cadre(ecran);
        int total = cadre.getNbTuiles();
        assertTrue(total > 0);
        toucherLaCarte(cadre.phd_xecran - 16, cadre.phd_yecran - 16);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(EmpriseSetupActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<EmpriseSetupActivity> controleur = Robolectric.buildActivity(EmpriseSetupActivity.class, intent).setup();
        EmpriseSetupActivity reglage = controleur.get();
        assertEquals(total + " " + ecran.getString(R.string.tuiles), reglage.getTitle().toString());

        ExpandableListView echelles = reglage.getExpandableListView();
        int rang = 0;
        while (!reglage.vueTuilerie.get(0, rang).select) rang++;
        VueTuilerie.InfoZoom echelle = reglage.vueTuilerie.get(0, rang);
        echelles.performItemClick(null, 1 + rang, 0); // the first layer's first ticked scale
        int reste = total - reglage.emprise.nbTuilesZoom(echelle.zoom);
        assertFalse(echelle.select);
        assertEquals(reste + " " + ecran.getString(R.string.tuiles), reglage.getTitle().toString());
        reglage.onBackPressed();
        controleur.pause().stop().destroy();
        assertEquals(reste, cadre.getNbTuiles());
    }

    /** The fill button saves the framed area and downloads its tiles into the offline cache. */
    @Test
    public void fillButtonDownloadsTheFramedArea() throws Exception {
        TelvarelActivity ecran = dockHorsLigne(connecte());
        ecran.findViewById(R.id.bt_zoom_plus).performClick(); // a small area: a few tiles
        Vue_cadre_remplir cadre = cadre(ecran);
        int total = cadre.getNbTuiles();
        assertTrue(total > 0);
        ecran.findViewById(R.id.cache_remplir).performClick();
        assertEquals(DockState.DOCK_INFOS_CACHE, ModeleCartes.getInstance().getDockState());
        // at its end the retriever counts the area's tiles, then brings back the offline dock
        AppHost.attendre(400, () -> ModeleCartes.getInstance().getDockState() == DockState.DOCK_CACHE, "the download's end");
        assertFalse(EmpriseRetriever.getInstance().recuperationEnCours);
        CD_Emprise zone = DatabaseManager.getInstance().getAllEmprise().get(0);
        assertEquals(total, zone.getNbTuilesEmprise());
        assertEquals(total, zone.getNbTuilesProvision());
        assertEquals(Couche_trace.Mode.LES_EMPRISES, ModeleCartes.getInstance().getCoucheTrace().getMode());
    }

    /** Back from the download's dock asks, and yes stops the download where it is. */
    @Test
    public void backStopsTheRunningDownload() throws Exception {
        TelvarelActivity ecran = dockHorsLigne(connecte());
        int total = cadre(ecran).getNbTuiles();
        ecran.findViewById(R.id.cache_remplir).performClick();
        assertTrue(EmpriseRetriever.getInstance().recuperationEnCours);

        ecran.onBackPressed();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ecran.getString(R.string.interrompre_chargement), shadowOf(question).getTitle().toString());
        shadowOf(question).clickOnItem(0);
        assertFalse(EmpriseRetriever.getInstance().recuperationEnCours);
        assertEquals(DockState.DOCK_CACHE, ModeleCartes.getInstance().getDockState());
        int zone = DatabaseManager.getInstance().getAllEmprise().get(0).op_id;
        long chargees = DatabaseManager.getInstance().nbTuileEmpriseParEmprise(zone);
        assertTrue(chargees < total);
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DatabaseManager.getInstance().nbTuileEmpriseParEmprise(zone) <= chargees + 1); // at most the tile on its way
    }

    /** The list shows the stored areas; the detail renames and deletes one, reload stays locked. */
    @Test
    public void areaListOpensDetailThatRenamesAndDeletes() throws Exception {
        new CD_Emprise(45.0, 6.0, 45.1, 6.1, 12, 40, new HashMap<>());
        TelvarelActivity ecran = dockHorsLigne();

        ecran.findViewById(R.id.cache_listes).performClick();
        EmpriseListActivity liste = suivante(EmpriseListActivity.class);
        ListView vue = liste.getListView();
        assertEquals(1, vue.getAdapter().getCount());
        shadowOf(vue).performItemClick(0);

        EmpriseDetailActivity detail = suivante(EmpriseDetailActivity.class);
        assertFalse(detail.findViewById(R.id.emprise_b_recharger).isEnabled());
        detail.findViewById(R.id.emprise_editer).performClick();
        ((EditText) detail.findViewById(R.id.emprise_nom_editor)).setText("Col du Lautaret");
        detail.findViewById(R.id.emprise_editer).performClick();
        assertEquals("Col du Lautaret", ((TextView) detail.findViewById(R.id.emprise_nom)).getText().toString());
        assertEquals("Col du Lautaret", DatabaseManager.getInstance().getAllEmprise().get(0).getNom());

        detail.findViewById(R.id.emprise_b_supprimer).performClick();
        assertTrue(DatabaseManager.getInstance().getAllEmprise().isEmpty());
        assertTrue(ModeleCartes.getInstance().getCoucheTrace().lesEmprises.isEmpty());
    }

    /** In an area's detail, a tap on a scale row that the list reused from another scale ticks the scale the row now shows. */
    @Test
    public void recycledScaleRowTicksTheScaleItShows() throws Exception {
        HashMap<Integer, Integer> tuilerie = new HashMap<>();
        tuilerie.put(LayerIdsKt.FR_IGN_CLASSIC, 1 << 12);
        new CD_Emprise(45.0, 6.0, 45.1, 6.1, 12, 40, tuilerie);
        dockHorsLigne().findViewById(R.id.cache_listes).performClick();
        shadowOf(suivante(EmpriseListActivity.class).getListView()).performItemClick(0);
        EmpriseDetailActivity detail = suivante(EmpriseDetailActivity.class);

        // the layer's row of the area's scales, whose inner list has the scales of the layer
        ExpandableListView couche = (ExpandableListView) detail.echelles.getExpandableListAdapter().getChildView(0, 0, true, null, detail.echelles);
        AdapterCoucheZoom echelles = (AdapterCoucheZoom) couche.getExpandableListAdapter();
        VueTuilerie.InfoZoom premiere = echelles.getChild(0, 0), seconde = echelles.getChild(0, 1); // zooms 18 and 17, unticked
        View ligne = echelles.getChildView(0, 0, false, null, couche);
        echelles.getChildView(0, 1, false, ligne, couche).performClick(); // the list reuses the first scale's row for the second
        assertTrue(seconde.select);
        assertFalse(premiere.select);
    }

    /** The tiles that the map cached while browsing are purged from the purge screen. */
    @Test
    public void purgeScreenDeletesTheBrowsedTiles() throws Exception {
        TelvarelActivity ecran;
        try (ServeursLocaux serveurs = new ServeursLocaux()) {
            System.setProperty(Serveurs.PROPRIETE, serveurs.adresse());
            ecran = dockHorsLigne();
            AppHost.attendre(200, () -> nbTuiles() > 0, "tiles cached");
        } finally {
            System.clearProperty(Serveurs.PROPRIETE);
        }
        ecran.findViewById(R.id.cache_purge).performClick();
        PurgeCacheActivity purge = suivante(PurgeCacheActivity.class);
        purge.findViewById(R.id.cache_purge_select_all).performClick();
        purge.findViewById(R.id.cache_purge_ignore_territoire).performClick(); // the browsed territory only
        purge.findViewById(R.id.cache_purger).performClick();
        AppHost.attendre(200, () -> nbTuiles() == 0, "the tiles purged");
    }

    /**
     * The track details' load-maps button brings back the map, which walks the track from zoom
     * 13 to 16, the tiles on its way cached.
     */
    @Test
    public void trackDetailsLoadTheMapsAlongTheTrack() throws Exception {
        TelvarelActivity ecran = connecte();
        Mag_reperes_traces_file mag = (Mag_reperes_traces_file) ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
        Geo_coords centre = Cont_ign.getInstance().coords_centre_ecran();
        Cont_trace trace = new Cont_trace(Cont_trace.TypeTrace.TRACE_ENREGISTREE, "TRACES_VRAC");
        for (int i = 0; i < 3; i++) {
            trace.ajout_point(new point_trace(centre.getLatitude() + i * 0.002, centre.getLongitude(), 300, 1_000_000L + i * 1000L), false);
        }
        trace.setTitre("sentier");
        trace.recalcul_totaux();
        trace.sauverLesPointsDelegue();
        mag.ajout_trace(trace, true);

        // tracks dock -> groups -> the group's tracks -> the track's details
        ecran.findViewById(R.id.dock).performClick();
        ecran.findViewById(R.id.bt_traces).performClick();
        shadowOf(app).clearNextStartedActivities();
        ecran.findViewById(R.id.trace_listes).performClick();
        Cont_traces groupes = suivante(Cont_traces.class);
        ListView liste = groupes.findViewById(R.id.liste_categorie_traces);
        for (int p = 0; p < liste.getAdapter().getCount(); p++) {
            if ("TRACES_VRAC".equals(((Cont_traces.ItemGroupe) liste.getAdapter().getItem(p)).id)) {
                liste.getAdapter().getView(p, null, liste).findViewById(R.id.groupe_detail_trace).performClick();
            }
        }
        Cont_liste_traces traces = suivante(Cont_liste_traces.class);
        ListView lignes = traces.findViewById(R.id.layout_liste_traces);
        int p = 0;
        while (((Cont_liste_traces.ItemListeMixte) lignes.getAdapter().getItem(p)).getTrace() != trace) p++;
        lignes.getAdapter().getView(p, null, lignes).findViewById(R.id.infos_detail_trace).performClick();
        TrackDetailsActivity details = suivante(TrackDetailsActivity.class);

        View charger = details.findViewById(R.id.charger_cartes);
        assertTrue(charger.isEnabled());
        charger.performClick();
        Intent retour = shadowOf(app).getNextStartedActivity();
        assertEquals(TelvarelActivity.class.getName(), retour.getComponent().getClassName());
        principal.newIntent(retour);
        assertEquals(DockState.DOCK_CACHE_TRACE, ModeleCartes.getInstance().getDockState());
        // each step waits for the map's centre tile, which the screen's next frame shows
        AppHost.attendre(600, () -> dessiner() && ModeleCartes.getInstance().getDockState() != DockState.DOCK_CACHE_TRACE, "the walk's end");
        for (int zoom = 13; zoom <= 16; zoom++) {
            assertTrue("zoom " + zoom, tuiles(zoom) > 0);
        }
    }

    /**
     * Once the second release's migration is done, the browsing cache of the paid IGN maps
     * keeps 1000 tiles: the tiles that the map saves push the oldest out.
     */
    @Test
    public void savedTilesPushTheOldestOutOfAFullCache() throws Exception {
        SettingsRepository.set(BooleanSetting.MIGRATION_COMPLETE_SECOND_RELEASE, true);
        // a full cache, from earlier browsing far from here
        for (int x = 0; x < 1000; x++) {
            new CD_Tuile("GPP3", "FXX", new TileAddress(LayerIdsKt.FR_IGN_CLASSIC, 17, x, 0), 100, CD_Tuile.CACHE_CONSULT);
        }
        assertEquals(1000, DatabaseManager.getInstance().getPaidIGNConsultCount());
        connecte(); // the map shows the IGN maps, whose tiles it saves
        AppHost.attendre(200, () -> DatabaseManager.getInstance().getTileCoordinates("GPP3",
                new TileAddress(LayerIdsKt.FR_IGN_CLASSIC, 17, 0, 0)) == null, "the oldest tile pushed out");
        assertTrue(DatabaseManager.getInstance().getPaidIGNConsultCount() <= 1001); // at most one over, the tile just saved
    }

    /** A frame of the phone's display: the map draws the tiles that have come, as their views. */
    private static boolean dessiner() {
        View carte = Cont_ign.getInstance();
        carte.draw(new Canvas(Bitmap.createBitmap(carte.getWidth(), carte.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    private static long tuiles(int zoom) {
        try {
            return DatabaseManager.getInstance().getHelper().getTuileDao().queryBuilder().where().eq("zoom", (byte) zoom).countOf();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long nbTuiles() {
        try {
            return DatabaseManager.getInstance().getHelper().getTuileDao().countOf();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
