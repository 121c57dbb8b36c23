package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvarel.dock.DockState;

import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Track jobs (H) from the main screen's tracks dock, as the user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class TrackJobsTest {

    private TelvarelActivity ecran;
    private Mag_reperes_traces_file mag;

    @Before
    public void ouvrirLeDockDesTraces() throws Exception {
        ecran = AppHost.openMainScreen();
        // The app's folders are static and stay in the first test's storage: the shared storage is
        // kept there, so that the file provider serves them as it does on a phone.
        ShadowEnvironment.setExternalStorageDirectory(TileCache.getTelvarelRootDir().toPath());
        mag = (Mag_reperes_traces_file) ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
        for (int i = 0; i < 200 && !mag.isRestaurationFaite(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(mag.isRestaurationFaite());
        mag.traces_visibles.clear();
        ecran.findViewById(R.id.dock).performClick();
        ecran.findViewById(R.id.bt_traces).performClick();
        shadowOf(ecran.getApplication()).clearNextStartedActivities();
    }

    @After
    public void revenirALaBarreDEchelle() {
        ecran.showDock(true); // the next screen opens as the app does, on the scale bar
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** A shown track of the "new tracks" group, one point a second. */
    private Cont_trace trace(String titre, double... altitudes) {
        Cont_trace t = new Cont_trace(Cont_trace.TypeTrace.TRACE_ENREGISTREE, "TRACES_VRAC");
        for (int i = 0; i < altitudes.length; i++) {
            t.ajout_point(new point_trace(45.0 + i * 0.001, 6.0, altitudes[i], 1_000_000L + i * 1000L), false);
        }
        t.setTitre(titre);
        t.recalcul_totaux();
        t.sauverLesPointsDelegue();
        mag.ajout_trace(t, true);
        return t;
    }

    private void clic(int id) {
        ecran.findViewById(id).performClick();
        idle();
    }

    /** A finger's tap: the app's BoutonTelvarel acts on the gesture, not on click. */
    static void toucher(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    private Intent suivante(Activity activite) {
        Intent i = shadowOf(activite.getApplication()).getNextStartedActivity();
        assertNotNull(i);
        return i;
    }

    @Test
    public void pausePlayPausesTheRecordingAndResumesIt() {
        clic(R.id.trace_enreg_stop);
        Cont_trace enregistree = mag.getTraceActive();
        clic(R.id.trace_pause_play);
        assertTrue(enregistree.getPause());
        assertTrue(ecran.findViewById(R.id.trace_pause_play).isActivated());
        clic(R.id.trace_pause_play);
        assertFalse(enregistree.getPause());
        assertFalse(ecran.findViewById(R.id.trace_pause_play).isActivated());
        clic(R.id.trace_enreg_stop);
    }

    @Test
    public void composeDrawsANewTrackWhosePointsTheEditDockAddsAndDeletes() {
        clic(R.id.trace_compose);
        AlertDialog choix = ShadowAlertDialog.getLatestAlertDialog();
        ListView options = choix.findViewById(R.id.choix_route_trace);
        assertEquals(2, options.getAdapter().getCount()); // no shown track: new track, new route
        View nouvelle = options.getAdapter().getView(0, null, options);
        ((TextView) nouvelle.findViewById(R.id.item_choix_trace)).performClick();

        Cont_trace dessinee = mag.getTraceCour();
        assertEquals(Cont_trace.TypeTrace.TRACE_SAISIE, dessinee.typeTrace);
        assertTrue(mag.tables_groupes_traces.get("TRACES_VRAC").contains(dessinee));
        assertEquals(1, dessinee.getNbPoints());
        assertEquals(TelvarelActivity.class.getName(), suivante(ecran).getComponent().getClassName());
        ModeleCartes.getInstance().getPileMenu().pop().exec();
        assertEquals(DockState.DOCK_TRACES_EDIT, ModeleCartes.getInstance().getDockState());

        // A second point, then the edit dock inserts the midpoint before it and deletes it again.
        dessinee.ajout_point(new point_trace(45.01, 6.01, 0, dessinee.getDateDebutAsLong() + 1000), true);
        dessinee.setDernierEditPointCour(dessinee.data_segs.get(0)); // a tap on its end, released
        ecran.refreshDockTraceEdit();
        clic(R.id.trace_edit_rewind);
        clic(R.id.trace_edit_add);
        assertEquals(3, dessinee.getNbPoints());
        double debut = dessinee.data_segs.get(0).get(0).loc2d.getLatitude();
        double milieu = dessinee.data_segs.get(0).get(1).loc2d.getLatitude();
        assertTrue((milieu - debut) * (milieu - 45.01) < 0); // between its neighbours
        clic(R.id.trace_edit_corbeille);
        assertEquals(2, dessinee.getNbPoints());
    }

    @Test
    public void followStartsOnTheShownTrackAndASecondTapStops() {
        Cont_trace t = trace("boucle", 100, 110, 120);
        assertNotNull(Centre_info.getInstance().pos_courante);
        clic(R.id.trace_suivre);
        AlertDialog choix = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choix).clickOnItem(0);
        idle();
        assertSame(t, mag.getTraceSuivit());
        assertTrue(t.suivi != Cont_trace.Suivi.SUIVI_NON);
        assertTrue(ecran.findViewById(R.id.trace_suivre).isActivated());

        clic(R.id.trace_suivre);
        assertEquals(Cont_trace.Suivi.SUIVI_NON, t.suivi);
        assertFalse(ecran.findViewById(R.id.trace_suivre).isActivated());
    }

    @Test
    public void groupsScreenOpensTheListWhichHidesExportsAndShowsDetails() throws Exception {
        Cont_trace t = trace("col du lac", 1500, 1550, 1620);
        clic(R.id.trace_listes);
        Intent i = suivante(ecran);
        assertEquals(Cont_traces.class.getName(), i.getComponent().getClassName());
        Cont_traces groupes = Robolectric.buildActivity(Cont_traces.class, i).setup().get();
        ListView liste = groupes.findViewById(R.id.liste_categorie_traces);
        View ligne = null;
        for (int p = 0; p < liste.getAdapter().getCount(); p++) {
            if ("TRACES_VRAC".equals(((Cont_traces.ItemGroupe) liste.getAdapter().getItem(p)).id)) {
                ligne = liste.getAdapter().getView(p, null, liste);
            }
        }
        ligne.findViewById(R.id.groupe_detail_trace).performClick();
        i = suivante(groupes);
        assertEquals(Cont_liste_traces.class.getName(), i.getComponent().getClassName());
        Cont_liste_traces listeTraces = Robolectric.buildActivity(Cont_liste_traces.class, i).setup().get();
        ListView lignes = listeTraces.findViewById(R.id.layout_liste_traces);
        int p = 0;
        while (((Cont_liste_traces.ItemListeMixte) lignes.getAdapter().getItem(p)).getTrace() != t) p++;

        // select it and export: the share chooser carries its GPX
        lignes.getAdapter().getView(p, null, lignes).findViewById(R.id.select_trace).performClick();
        toucher(listeTraces.findViewById(R.id.exporter_traces));
        Intent partage = suivante(listeTraces);
        assertEquals(Intent.ACTION_CHOOSER, partage.getAction());
        Uri gpx = ((Intent) partage.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(listeTraces.exportfile.getName(), gpx.getLastPathSegment());
        String contenu = new String(Files.readAllBytes(listeTraces.exportfile.toPath()), StandardCharsets.UTF_8);
        assertTrue(contenu.contains("col du lac"));
        assertTrue(contenu.contains("<ele>1620"));

        // info opens the details of the track
        lignes.getAdapter().getView(p, null, lignes).findViewById(R.id.infos_detail_trace).performClick();
        i = suivante(listeTraces);
        assertEquals(TrackDetailsActivity.class.getName(), i.getComponent().getClassName());
        TrackDetailsActivity details = Robolectric.buildActivity(TrackDetailsActivity.class, i).setup().get();
        assertEquals("col du lac", ((TextView) details.findViewById(R.id.trackTitleTextView)).getText().toString());

        // the eye hides it from the map
        lignes.getAdapter().getView(p, null, lignes).findViewById(R.id.visible_trace).performClick();
        assertFalse(mag.traces_visibles.contains(t));
    }
}
