/*
 * Drives the app's track import, export, backup and reload jobs end to end, with local servers
 * whose address each test publishes through a system property before any screen opens. Each test
 * first calls ecranPrincipal, which opens the main screen and waits for the track store to finish
 * restoring, so later lookups in the store's group tables see loaded data. The attendre helper
 * alternates between advancing the main looper and short real sleeps, because the jobs pass work
 * between background threads and main-thread callbacks. Results are checked by finding tracks by
 * group and title in the store, and by the files and flags the jobs leave behind.
 */
package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Import, export and backup jobs, from the boot intent, the track groups screen and the store's requests. */
@RunWith(RobolectricTestRunner.class)
public class ImportExportJobsTest {

    /**
     * Template for String.format, where the single %s becomes the track name so each test can find
     * its track by title. The three track points climb through elevations 1000, 1010 and 1030,
     * which is why the assertions expect 1000 for the first point and 1030 for the last; the
     * waypoint's 900 matches neither.
     */
    private static final String GPX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
            + "<wpt lat=\"45.1\" lon=\"6.1\"><ele>900</ele><name>source</name></wpt>"
            + "<trk><name>%s</name><trkseg>"
            + "<trkpt lat=\"45.0\" lon=\"6.0\"><ele>1000</ele><time>2024-06-01T08:00:00Z</time></trkpt>"
            + "<trkpt lat=\"45.001\" lon=\"6.0\"><ele>1010</ele><time>2024-06-01T08:01:00Z</time></trkpt>"
            + "<trkpt lat=\"45.002\" lon=\"6.0\"><ele>1030</ele><time>2024-06-01T08:02:00Z</time></trkpt>"
            + "</trkseg></trk></gpx>\n";

    private final Application app = RuntimeEnvironment.getApplication();
    private ServeursLocaux serveurs;
    /**
     * Set only by ecranPrincipal, so any test that uses traceNommee or the store must call that
     * method first, or this field is still null.
     */
    private Mag_reperes_traces_file mag;

    @Before
    public void serveursLocaux() throws Exception {
        serveurs = new ServeursLocaux();
        // Set before any screen opens, so that calls the app makes during startup already use this
        // address.
        System.setProperty(Serveurs.PROPRIETE, serveurs.adresse());
    }

    @After
    public void fermer() {
        if (TelvarelActivity.getInstance() != null) TelvarelActivity.getInstance().showDock(true); // see TrackJobsTest
        // Cleared before the servers close, so a later test never inherits the address of a closed
        // server.
        System.clearProperty(Serveurs.PROPRIETE);
        serveurs.close();
    }

    private TelvarelActivity ecranPrincipal() throws Exception {
        TelvarelActivity ecran = AppHost.openMainScreen();
        // Built only when no instance exists, so an instance that is already running is kept.
        if (Cloud.getInstance() == null) Robolectric.buildService(Cloud.class).create(); // the boot starts it
        ShadowEnvironment.setExternalStorageDirectory(TileCache.getTelvarelRootDir().toPath()); // see TrackJobsTest
        // The store is reached through the map model's track layer and cast to the file-backed
        // kind, whose restore flag and group tables the tests read.
        mag = (Mag_reperes_traces_file) ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
        // Waits until the restore from disk is done; a lookup made before that could miss tracks.
        attendre(mag::isRestaurationFaite);
        return ecran;
    }

    /** Runs the main looper and lets the store's and the pool's threads work until the condition holds. */
    private static void attendre(BooleanSupplier condition) throws InterruptedException {
        // Gives up after at most 200 rounds, which is 10 s of looper time (200 × 50 ms) and at
        // least 4 s of real sleep (200 × 20 ms).
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // The condition is checked once more, so a timeout fails the test here instead of letting
        // it go on with stale state.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Scans one group in a line for an exact title and returns null when either the group or the
     * title is absent.
     */
    private Cont_trace traceNommee(String groupe, String titre) {
        GroupeTraces g = mag.tables_groupes_traces.get(groupe);
        if (g != null) for (Cont_trace t : g) if (titre.equals(t.getTitre())) return t;
        return null;
    }

    private static <T extends Activity> T ouvrir(Activity depuis, Class<T> classe) {
        // Consumes the next started activity from the application's queue, checks that it targets
        // the expected class, then runs that activity through its full setup with the same intent.
        Intent i = shadowOf(depuis.getApplication()).getNextStartedActivity();
        assertEquals(classe.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(classe, i).setup().get();
    }

    private Cont_traces ecranDesGroupes(TelvarelActivity ecran) {
        // Emptied first so that ouvrir takes the activity started by these clicks, not one queued
        // earlier by startup.
        shadowOf(app).clearNextStartedActivities();
        ecran.findViewById(R.id.dock).performClick();
        ecran.findViewById(R.id.bt_traces).performClick();
        ecran.findViewById(R.id.trace_listes).performClick();
        return ouvrir(ecran, Cont_traces.class);
    }

    /** The row of a list whose text view shows the given text. */
    private static View ligne(ListView liste, int idTexte, String texte) {
        // Each row is inflated fresh, because getView gets a null convertView. Rows are matched by
        // prefix, so "tour_du_lac" finds the row of tour_du_lac.gpx.
        for (int p = 0; p < liste.getAdapter().getCount(); p++) {
            View v = liste.getAdapter().getView(p, null, liste);
            if (((TextView) v.findViewById(idTexte)).getText().toString().startsWith(texte)) return v;
        }
        throw new AssertionError(texte + " absent de la liste");
    }

    @Test
    public void gpxOpenedFromAnotherAppIsImportedWhenTheMainScreenOpens() throws Exception {
        File gpx = new File(app.getCacheDir(), "partage.gpx");
        Files.write(gpx.toPath(), String.format(GPX, "sortie du dimanche").getBytes(StandardCharsets.UTF_8));
        // Grants every permission the manifest requests, so that storage access during the boot
        // import is not refused.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        ecranPrincipal(); // the app runs, its store loaded

        // A VIEW intent on a file URI is how another app hands over a GPX file. The boot screen
        // copies the file and raises the import flag, which the next two assertions check.
        Robolectric.buildActivity(TelvarelBootActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(gpx))).setup();
        assertTrue(TelvarelActivity.importEnCours);
        // Equal lengths show that the whole shared file was copied into the temporary import file.
        assertEquals(gpx.length(), new File(TileCache.getTelvarelDir(), "import_tmp.gpx").length());

        // Opening the main screen again starts the pending import, and the task's future is then
        // awaited for at most 20 seconds.
        AppHost.openMainScreen();
        ModeleCartes.getInstance().getTacheImport().get(20, TimeUnit.SECONDS);
        Cont_trace importee = traceNommee("TRACES_IMPORT", "sortie du dimanche");
        // A delta of 0 means the elevations must match the GPX exactly: 1000 for the first point
        // and 1030 for the last.
        assertEquals(1000, importee.data_segs.getFirstPoint().alti, 0);
        assertEquals(1030, importee.data_segs.getLastPoint().alti, 0);
        assertFalse(TelvarelActivity.importEnCours);
    }

    @Test
    public void importButtonListsThePublicGpxFilesAndImportsTheChosenOne() throws Exception {
        TelvarelActivity ecran = ecranPrincipal();
        // A file written to this folder is what makes it appear in the list that the import button
        // opens.
        File dossier = new File(TileCache.getTelvarelDataDir(), "Public_traces");
        Files.write(new File(dossier, "tour_du_lac.gpx").toPath(), String.format(GPX, "tour du lac").getBytes(StandardCharsets.UTF_8));

        Cont_traces groupes = ecranDesGroupes(ecran);
        TrackJobsTest.toucher(groupes.findViewById(R.id.importer_traces));
        Intent i = shadowOf(app).getNextStartedActivity();
        // The file list that was started must carry the import filter value.
        assertEquals("TIMPORT", i.getStringExtra("FILTRE"));
        Cont_liste_fichiers fichiers = Robolectric.buildActivity(Cont_liste_fichiers.class, i).setup().get();
        // Clicking the detail view of the matching row chooses that file and starts its import.
        ligne(fichiers.getListView(), R.id.titre_fichier, "tour_du_lac")
                .findViewById(R.id.infos_detail).performClick();
        // The import task reference returns to null when the job ends, and that is the completion
        // signal here.
        attendre(() -> ModeleCartes.getInstance().getTacheImport() == null);
        assertEquals(1030, traceNommee("TRACES_IMPORT", "tour du lac").data_segs.getLastPoint().alti, 0);
    }

    @Test
    public void exportedTrackComesBackWithItsGuidanceMessage() throws Exception {
        ecranPrincipal();
        Cont_trace t = new Cont_trace(Cont_trace.TypeTrace.TRACE_ENREGISTREE, "TRACES_VRAC");
        // Three points 0.001° of latitude apart, all at an elevation of 700, with timestamps 1000
        // apart.
        for (int i = 0; i < 3; i++) t.ajout_point(new point_trace(45.0 + i * 0.001, 6.0, 700, 1_000_000L + i * 1000L), false);
        t.setTitre("pont du gué");
        // The middle point is marked navigable, and it is the point that the guidance marker below
        // is attached to.
        t.data_segs.get(0).get(1).setNavigable(true);
        t.sauverLesPointsDelegue();
        mag.ajout_trace(t, true);
        // The message holds an ampersand and an accented letter, so the round trip also shows that
        // the export escapes and encodes them for XML.
        t.getDonneesGuidage().ajouterGuidageBalise(t.data_segs.get(0).get(1), "Pont & gué", 50, (byte) 1);

        // Exports a list holding one track. getTheFile gives the file that the parser then reads
        // back into the import group.
        File export = mag.exportListeTraces(List.of(t)).getTheFile();
        // Building the parser is what parses the file and adds the track to the given group, so
        // the object itself is not kept.
        new XmlTrace.XmlTraceRepereParser(new FileInputStream(export), mag.findCatTraceById("TRACES_IMPORT"));
        // Passes only if one imported track has both the title and a guidance entry whose audio
        // message came back unchanged.
        assertTrue(mag.tables_groupes_traces.get("TRACES_IMPORT").stream().anyMatch(i -> "pont du gué".equals(i.getTitre())
                && i.getDonneesGuidage().infosGuidage.values().stream().anyMatch(b -> "Pont & gué".equals(b.getMessageAudio()))));
    }

    @Test
    public void licenceLoopSchedulesTheDailyAutomaticBackup() throws Exception {
        ecranPrincipal();
        // In seconds, the unit in which the last automatic backup date is compared here.
        long avant = System.currentTimeMillis() / 1000;
        Eloge.getInstance().refreshLicencesFromServer();
        // After 29 minutes of looper time the backup must not have run yet. The half-second real
        // sleep gives background threads time to show an early backup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        Thread.sleep(500);
        assertTrue(mag.getDateDerniereSauvegardeAuto() < avant);
        // Two more minutes bring the total between 29 and 31 minutes, and in that window the
        // backup date must reach the start time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        attendre(() -> mag.getDateDerniereSauvegardeAuto() >= avant);
    }

    @Test
    public void reloadButtonRebuildsTheTracksFromTheirFiles() throws Exception {
        TelvarelActivity ecran = ecranPrincipal();
        Cont_trace t = new Cont_trace(Cont_trace.TypeTrace.TRACE_ENREGISTREE, "TRACES_VRAC");
        t.ajout_point(new point_trace(45.0, 6.0, 700, 1_000_000L), false);
        t.setTitre("sur le disque");
        t.sauverLesPointsDelegue();
        mag.ajout_trace(t, true);
        Cont_traces groupes = ecranDesGroupes(ecran);
        // The track is removed only from the in-memory group after its points were saved, so only
        // a reload from the files can bring it back.
        mag.tables_groupes_traces.get("TRACES_VRAC").remove(t);

        TrackJobsTest.toucher(groupes.findViewById(R.id.recharger_traces));
        // The progress view appears as soon as the reload is touched, while the groups are rebuilt
        // in the background.
        assertEquals(View.VISIBLE, groupes.findViewById(R.id.recharger_traces_progress).getVisibility());
        attendre(() -> traceNommee("TRACES_VRAC", "sur le disque") != null);
        // When the reload ends, the progress view is hidden with INVISIBLE, not GONE.
        attendre(() -> groupes.findViewById(R.id.recharger_traces_progress).getVisibility() == View.INVISIBLE);
    }
}
