package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Track jobs from the main screen's tracks dock, as the user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class TrackJobsTest {

    private ServeursLocaux serveurs;
    private TelvarelActivity ecran;
    private Mag_reperes_traces_file mag;

    @Before
    public void ouvrirLeDockDesTraces() throws Exception {
        serveurs = new ServeursLocaux();
        System.setProperty(Serveurs.PROPRIETE, serveurs.adresse());
        ecran = AppHost.openMainScreen();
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
        // the map model outlives the test (a process singleton): no edited track and no edit handle, whose timeout
        // went with the app's pending work, and the next screen opens as the app does, on the scale bar
        mag.finEdition();
        ModeleCartes.getInstance().getCoucheTrace().modeEdit(false);
        ecran.showDock(true);
        System.clearProperty(Serveurs.PROPRIETE);
        serveurs.close();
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

    /** A shown track whose points lie on the screen, from its lower left towards its upper right, 114 px apart. */
    private Cont_trace traceALEcran(double... altitudes) {
        Cont_trace t = new Cont_trace(Cont_trace.TypeTrace.TRACE_ENREGISTREE, "TRACES_VRAC");
        Cont_ign carte = ecran.cont_ign;
        for (int i = 0; i < altitudes.length; i++) {
            Geo_coords g = Geo_coords.coords_pour_point(new Point(40 + 70 * i + carte.getXOrigineEcran(true),
                    380 - 90 * i + carte.getYOrigineEcran(true)));
            t.ajout_point(new point_trace(g.getLatitude(), g.getLongitude(), altitudes[i], 1_000_000L + i * 1000L), false);
        }
        t.recalcul_totaux();
        mag.ajout_trace(t, true);
        return t;
    }

    /** A finger on the map at (x, y) of the screen, moved by each (dx, dy) in turn, then lifted. */
    private void doigt(int x, int y, long tenu, int... deplacements) {
        long t = SystemClock.uptimeMillis();
        ecran.cont_ign.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(tenu));
        for (int i = 0; i < deplacements.length; i += 2) {
            x += deplacements[i];
            y += deplacements[i + 1];
            ecran.cont_ign.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        ecran.cont_ign.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
    }

    /** A tap on the map, confirmed as a single tap once the double-tap delay has passed. */
    private void toucherLaCarte(int x, int y) {
        doigt(x, y, 50);
    }

    /** A tap on a point of a track, where the map shows it. */
    private void toucherLaCarte(point_trace p) {
        toucherLaCarte(p.cgp.x - ecran.cont_ign.getXOrigineEcran(true), p.cgp.y - ecran.cont_ign.getYOrigineEcran(true));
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

    /** The user opens a track's titles, notes or colour sheet and turns the phone: the details come back, the sheet closed. */
    @Test
    public void detailsSheetsCloseWhenTheScreenIsRecreated() throws Exception {
        Cont_trace t = trace("col du lac", 1500, 1550, 1620);
        clic(R.id.trace_listes);
        Cont_traces groupes = Robolectric.buildActivity(Cont_traces.class, suivante(ecran)).setup().get();
        ListView liste = groupes.findViewById(R.id.liste_categorie_traces);
        int g = 0;
        while (!"TRACES_VRAC".equals(((Cont_traces.ItemGroupe) liste.getAdapter().getItem(g)).id)) g++;
        liste.getAdapter().getView(g, null, liste).findViewById(R.id.groupe_detail_trace).performClick();
        Cont_liste_traces listeTraces = Robolectric.buildActivity(Cont_liste_traces.class, suivante(groupes)).setup().get();
        ListView lignes = listeTraces.findViewById(R.id.layout_liste_traces);
        int p = 0;
        while (((Cont_liste_traces.ItemListeMixte) lignes.getAdapter().getItem(p)).getTrace() != t) p++;
        lignes.getAdapter().getView(p, null, lignes).findViewById(R.id.infos_detail_trace).performClick();
        ActivityController<TrackDetailsActivity> details = Robolectric.buildActivity(TrackDetailsActivity.class, suivante(listeTraces)).setup();
        for (int ligne : new int[] {R.id.trackTitlesView, R.id.trackNotesLayout, R.id.trackColorLayout}) {
            details.get().findViewById(ligne).performClick();
            idle();
            assertEquals(1, details.get().getSupportFragmentManager().getFragments().size()); // the sheet shows
            details.recreate(); // the phone turns: the system builds the screen and its sheet anew
            idle();
            assertEquals("col du lac", ((TextView) details.get().findViewById(R.id.trackTitleTextView)).getText().toString());
            assertTrue(details.get().getSupportFragmentManager().getFragments().isEmpty());
        }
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

    /** Compose draws a new track; dragged from its end with the itinerary tool, the route to the dropped point joins it; a refused route leaves it as it was. */
    @Test
    public void composeDrawsATrackThatTheItineraryExtendsToADraggedPoint() throws Exception {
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

        // a tap on its point gives the point its handle, two taps on the handle choose the itinerary tool
        point_trace fin = dessinee.data_segs.get(0).get(0);
        toucherLaCarte(fin);
        int x = fin.cgp.x - ecran.cont_ign.getXOrigineEcran(true);
        int y = fin.cgp.y - ecran.cont_ign.getYOrigineEcran(true) + Repere_pos.DISTANCEBOUTON + Repere_pos.DIAMETREBOUTON / 2;
        toucherLaCarte(x, y);
        toucherLaCarte(x, y);
        Geo_coords lache = Geo_coords.coords_pour_point(new Point(fin.cgp.x + 60, fin.cgp.y - 80));
        doigt(x, y, ViewConfiguration.getLongPressTimeout() + 50, 30, -40, 30, -40);

        AppHost.attendre(100, () -> !dessinee.getCalculItiEnCours(), "the itinerary");
        assertTrue(String.valueOf(serveurs.appels), serveurs.appels.stream().anyMatch(a -> a.startsWith("GET /navigation/itineraire?")
                && a.contains("&start=" + fin.loc2d.getLongitude() + "%2C" + fin.loc2d.getLatitude()) && a.endsWith("-> 200")));
        point_trace arrivee = dessinee.data_segs.get(0).get(dessinee.data_segs.get(0).size() - 1);
        assertTrue(dessinee.getNbPoints() >= 2);
        assertEquals(lache.getLatitude(), arrivee.loc2d.getLatitude(), 1e-6);
        assertEquals(lache.getLongitude(), arrivee.loc2d.getLongitude(), 1e-6);

        // dragged from the new end and dropped back on it, start = end: the route is refused, the track is itself again
        int n = dessinee.getNbPoints();
        x = arrivee.cgp.x - ecran.cont_ign.getXOrigineEcran(true);
        y = arrivee.cgp.y - ecran.cont_ign.getYOrigineEcran(true) + Repere_pos.DISTANCEBOUTON + Repere_pos.DIAMETREBOUTON / 2;
        doigt(x, y, ViewConfiguration.getLongPressTimeout() + 50, 30, -40, -30, 40);
        AppHost.attendre(100, () -> !dessinee.getCalculItiEnCours(), "the refused itinerary");
        assertEquals(ecran.getString(R.string.itinerary_invalid), ShadowToast.getTextOfLatestToast());
        assertFalse(dessinee.modeImport);
        assertEquals(n, dessinee.getNbPoints());
    }

    /** A tap on a point of a shown track selects it and shows its elevation profile, whose cursor moves the edited point. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tapOnATrackShowsItsElevationProfile() {
        Cont_trace t = traceALEcran(1500, 1550, 1620);
        VueDenivLayout profil = ecran.getVueDenivLayout();
        assertNotEquals(View.VISIBLE, profil.getVisibility());
        toucherLaCarte(t.data_segs.get(0).get(1));
        assertSame(t, mag.getTraceCour());
        assertEquals(DockState.DOCK_TRACES_EDIT, ModeleCartes.getInstance().getDockState());
        assertEquals(View.VISIBLE, profil.getVisibility());
        int courbe = Vue_trace.COULEURS_TRACE[1];
        assertTrue(AppHost.pixels(ecran, profil, courbe) > 100); // the track's curve, from its first showing
        // the cursor, on the tapped point in the middle, slid to the track's end (the profile spans 1% to 91% of the width)
        long h = SystemClock.uptimeMillis();
        profil.dispatchTouchEvent(MotionEvent.obtain(h, h, MotionEvent.ACTION_DOWN, profil.getWidth() * 0.46f, 100, 0));
        profil.dispatchTouchEvent(MotionEvent.obtain(h, h + 50, MotionEvent.ACTION_MOVE, profil.getWidth() * 0.91f, 100, 0));
        AppHost.pixels(ecran, profil, courbe); // the screen redraws: its drawing moves the edited point under the cursor
        profil.dispatchTouchEvent(MotionEvent.obtain(h, h + 100, MotionEvent.ACTION_UP, profil.getWidth() * 0.91f, 100, 0));
        idle();
        assertSame(t.data_segs.get(0).get(2), t.pointEditeCour);
    }

    /** The edit dock works on the tapped point: rewind, forward, add, delete, navigable, split. */
    @Test
    public void editDockWorksOnTheTappedPoint() {
        Cont_trace t = traceALEcran(100, 110, 120, 130);
        Segment seg = t.data_segs.get(0);
        point_trace p0 = seg.get(0), p1 = seg.get(1), p2 = seg.get(2);
        toucherLaCarte(p1);
        assertSame(p1, t.pointEditeCour);
        clic(R.id.trace_edit_rewind);
        assertSame(p0, t.pointEditeCour);
        clic(R.id.trace_edit_forward);
        assertSame(p1, t.pointEditeCour);
        clic(R.id.trace_edit_add); // the midpoint with the next point
        assertEquals(5, t.getNbPoints());
        double milieu = seg.get(2).loc2d.getLatitude();
        assertTrue((milieu - p1.loc2d.getLatitude()) * (milieu - p2.loc2d.getLatitude()) < 0);
        clic(R.id.trace_edit_corbeille); // the edited point goes, its predecessor is edited
        assertEquals(4, t.getNbPoints());
        assertFalse(seg.contains(p1));
        assertSame(p0, t.pointEditeCour);
        clic(R.id.trace_edit_cone);
        assertTrue(p0.isNavigable());
        clic(R.id.trace_edit_forward);
        clic(R.id.trace_edit_forward);
        assertSame(p2, t.pointEditeCour);
        clic(R.id.trace_edit_split_seg); // two segments, split before the edited point
        assertEquals(2, t.data_segs.size());
        assertSame(p2, t.data_segs.get(1).get(0));
    }

    /** The bubble of a navigable point opens its voice-guidance dialog, which speaks the message typed and keeps it. */
    @Test
    public void bubbleOfANavigablePointOpensTheVoiceGuidanceThatSpeaks() throws Exception {
        Cont_trace t = traceALEcran(100, 110, 120);
        point_trace p = t.data_segs.get(0).get(1);
        toucherLaCarte(p);
        clic(R.id.trace_edit_cone);
        assertTrue(p.isNavigable());
        Cont_ign carte = ecran.cont_ign;
        carte.draw(new Canvas(Bitmap.createBitmap(carte.getWidth(), carte.getHeight(), Bitmap.Config.ARGB_8888))); // the bubble shows
        // the bubble's info button, on its right
        toucherLaCarte(p.cgp.x - carte.getXOrigineEcran(true) + t.vue.bulle.width() / 2 + 42,
                p.cgp.y - carte.getYOrigineEcran(true) - 50 - t.vue.bulle.height() / 2);

        AlertDialog dialogue = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogue.isShowing());
        ((EditText) dialogue.findViewById(R.id.guidage_nouveau_message_audio)).setText("Tourner à gauche au col");
        dialogue.findViewById(R.id.guidage_enoncer).performClick();
        assertEquals("Tourner à gauche au col", shadowOf(Guidage.getInstance().tts).getLastSpokenText());

        // "valider" keeps it, on a new install too: in messagesAudio.txt, and in the list once the app restarts
        dialogue.findViewById(R.id.guidage_valider_message_audio).performClick();
        assertTrue(Files.readAllLines(TileCache.getTelvarelDir().toPath().resolve(Guidage.MESSAGES_AUDIO)).contains("Tourner à gauche au col"));
        Guidage.guidage = null; // a new process: the first call loads the messages
        assertTrue(Guidage.getInstance().listeMessages.contains("Tourner à gauche au col"));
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
