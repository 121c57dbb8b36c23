/*
 * Drives the waypoint screens by clicking real views under Robolectric, from the main screen's
 * dock through the group list and the waypoint list to the detail screen. Each test checks the
 * store and the intents the app starts. The setup waits for the store's restoration and then opens
 * the waypoint dock. detailDUnNouveauRepere adds a waypoint at the current position and walks the
 * lists to its detail screen. One set of local servers is kept in a static across tests, and
 * appels counts their recorded requests so a test can compare against a count taken before a
 * click.
 */
package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Waypoint jobs from the main screen's waypoint dock, down to the group list, the list and the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class WaypointJobsTest {

    private TelvarelActivity ecran;
    private Mag_reperes_traces_file mag;

    /**
     * One stand-in server for the class's tests: the app, as in one process, keeps the elevation
     * repository, with the server address of its start, in a static.
     */
    private static ServeursLocaux serveurs;

    @Before
    public void ouvrirLeDockDesReperes() throws Exception {
        if (serveurs == null) serveurs = new ServeursLocaux();
        System.setProperty(Serveurs.PROPRIETE, serveurs.adresse());
        Robolectric.buildService(Cloud.class).create(); // started by the boot, as in ProgramStart
        ecran = AppHost.openMainScreen();
        mag = (Mag_reperes_traces_file) ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
        // Each round advances the paused main looper by 50 ms and sleeps 10 ms of real time, so
        // work on the main looper and on other threads can both progress; the loop stops after 200
        // rounds whether or not restoration is done.
        for (int i = 0; i < 200 && !mag.isRestaurationFaite(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        ecran.findViewById(R.id.dock).performClick();
        ecran.findViewById(R.id.bt_reperes).performClick();
        // Activities started during setup are discarded, so each test's getNextStartedActivity
        // calls see only what that test starts.
        shadowOf(ecran.getApplication()).clearNextStartedActivities();
    }

    @After
    public void arreter() throws Exception {
        // Only the property is cleared; the server stays up for the next test.
        System.clearProperty(Serveurs.PROPRIETE);
    }


    @Test
    public void positionButtonAddsAWaypointAndTheCentreOneNeedsTheToolsLicence() {
        // Group sizes are taken before the clicks and compared after, so waypoints already in the
        // groups don't matter.
        int positions = mag.tables_groupes.get("REPERES_POSITIONS").size();
        int vrac = mag.tables_groupes.get("REPERES_VRAC").size();

        ecran.findViewById(R.id.repere_pos).performClick();
        GroupeReperes groupe = mag.tables_groupes.get("REPERES_POSITIONS");
        assertEquals(positions + 1, groupe.size());
        // The new waypoint is the group's last one; it must be active and have its own file on
        // disk.
        Repere_pos ajoute = groupe.get(groupe.size() - 1);
        assertTrue(mag.rep_actifs.contains(ajoute));
        assertTrue(((CD_Repere_file) ajoute.poiData).getMyFile().getTheFile().exists());

        // No licence here: the centre and photo buttons show the licence message and add nothing.
        ecran.findViewById(R.id.repere_manuel).performClick();
        assertEquals(vrac, mag.tables_groupes.get("REPERES_VRAC").size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ecran.findViewById(R.id.repere_camera).performClick();
        assertEquals(vrac, mag.tables_groupes.get("REPERES_VRAC").size());
        // The camera button starts no activity for a result, so no photo is requested.
        assertNull(shadowOf(ecran).getNextStartedActivityForResult());
    }

    @Test
    public void groupListOpensAWaypointWhoseDetailNavigatesAndSharesItAsGpx() throws Exception {
        ecran.findViewById(R.id.repere_pos).performClick();
        ecran.findViewById(R.id.repere_listes).performClick();
        PoiCategoryListActivity groupes = AppHost.suivante(ecran, PoiCategoryListActivity.class);

        int nb = mag.categorieReperes.size();
        groupes.findViewById(R.id.ajouter_groupe).performClick();
        assertEquals(nb + 1, mag.categorieReperes.size());

        ListView listeGroupes = groupes.findViewById(R.id.liste_categorie);
        String nomPositions = mag.findCatRepereById("REPERES_POSITIONS").getNom();
        // AppHost.ligne finds the row whose label shows the group's display name, which is why the
        // name is looked up from the id first.
        AppHost.ligne(listeGroupes, nomPositions, R.id.label).findViewById(R.id.groupe_detail).performClick();
        PoiListActivity liste = AppHost.suivante(groupes, PoiListActivity.class);

        Repere_pos rep = mag.tables_groupes.get("REPERES_POSITIONS").get(0);
        ListView reperes = liste.findViewById(R.id.layout_liste_reperes);
        AppHost.ligne(reperes, rep.titre, R.id.titre).findViewById(R.id.infos_detail).performClick();
        PoiDetailsActivity detail = AppHost.suivante(liste, PoiDetailsActivity.class);
        assertEquals(rep.titre, ((TextView) detail.findViewById(R.id.repere_titre)).getText().toString());

        detail.findViewById(R.id.repere_sediriger).performClick();
        Intent navigation = shadowOf(detail).getNextStartedActivity();
        // The navigation intent carries the waypoint's coordinates as
        // google.navigation:q=latitude,longitude.
        assertEquals(Uri.parse("google.navigation:q=" + rep.position.getLatitude() + "," + rep.position.getLongitude()),
                navigation.getData());

        detail.findViewById(R.id.shareWaypointButton).performClick();
        Intent choix = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, choix.getAction());
        // Sharing goes through a chooser whose wrapped send intent lists files in EXTRA_STREAM;
        // the first file's last path segment names a file in the detail screen's cache directory.
        Intent envoi = choix.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> fichiers = envoi.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        File gpx = new File(detail.getCacheDir(), fichiers.get(0).getLastPathSegment());
        String texte = new String(Files.readAllBytes(gpx.toPath()), StandardCharsets.UTF_8);
        // The file name must end in _repere.gpx, and the text must contain a wpt element and the
        // title; the file text doubles as the failure message.
        assertTrue(texte, gpx.getName().endsWith("_repere.gpx") && texte.contains("<wpt") && texte.contains(rep.titre));
    }

    /** With the id counter files lost, new waypoints and groups still get ids of their own, so none overwrites another. */
    @Test
    public void newWaypointsAndGroupsGetTheirOwnIdsWhenTheCounterFilesAreLost() {
        File dossier = new File(TileCache.getTelvarelDataDir(), "Groupes_reperes");
        // With &&, the second file is deleted only if the first was, and the assertion requires
        // both to have existed.
        assertTrue(new File(dossier, "sequence_reperes").delete() && new File(dossier, "sequence_greperes").delete());

        ecran.findViewById(R.id.repere_pos).performClick();
        ecran.findViewById(R.id.repere_pos).performClick();
        GroupeReperes positions = mag.tables_groupes.get("REPERES_POSITIONS");
        // The last two waypoints are the ones just added; two different files that both exist show
        // that neither overwrote the other.
        File premier = ((CD_Repere_file) positions.get(positions.size() - 2).poiData).getMyFile().getTheFile();
        File second = ((CD_Repere_file) positions.get(positions.size() - 1).poiData).getMyFile().getTheFile();
        assertNotEquals(premier, second);
        assertTrue(premier.exists() && second.exists());

        ecran.findViewById(R.id.repere_listes).performClick();
        PoiCategoryListActivity groupes = AppHost.suivante(ecran, PoiCategoryListActivity.class);
        // Distinct ids are counted before and after adding two groups; two more distinct ids means
        // neither new group reused an id.
        long ids = mag.categorieReperes.stream().map(c -> c.id).distinct().count();
        groupes.findViewById(R.id.ajouter_groupe).performClick();
        groupes.findViewById(R.id.ajouter_groupe).performClick();
        assertEquals(ids + 2, mag.categorieReperes.stream().map(c -> c.id).distinct().count());
    }

    /** The detail screen of a new waypoint at the position, opened from the group list and the waypoint list. */
    private PoiDetailsActivity detailDUnNouveauRepere() {
        GroupeReperes positions = mag.tables_groupes.get("REPERES_POSITIONS");
        // A snapshot of the group taken before the click; the new waypoint is the one not in it,
        // and findFirst().get() throws if the click added none.
        ArrayList<Repere_pos> avant = new ArrayList<>(positions);
        ecran.findViewById(R.id.repere_pos).performClick();
        Repere_pos rep = positions.stream().filter(r -> !avant.contains(r)).findFirst().get();
        ecran.findViewById(R.id.repere_listes).performClick();
        PoiCategoryListActivity groupes = AppHost.suivante(ecran, PoiCategoryListActivity.class);
        String nomPositions = mag.findCatRepereById("REPERES_POSITIONS").getNom();
        AppHost.ligne(groupes.findViewById(R.id.liste_categorie), nomPositions, R.id.label).findViewById(R.id.groupe_detail).performClick();
        PoiListActivity liste = AppHost.suivante(groupes, PoiListActivity.class);
        ListView reperes = liste.findViewById(R.id.layout_liste_reperes);
        // Rows are matched by identity; getItem fails once i passes the last row without a match.
        int i = 0;
        while (((PoiListActivity.ItemListeMixte) reperes.getAdapter().getItem(i)).getRepere() != rep) i++; // titles are dates
        // A fresh row view is built for index i, so the row need not be on screen to be clicked.
        reperes.getAdapter().getView(i, null, reperes).findViewById(R.id.infos_detail).performClick();
        return AppHost.suivante(liste, PoiDetailsActivity.class);
    }

    private long appels(String page) {
        // Counts every recorded request whose line contains page; the count grows across tests, so
        // callers compare it with a count taken before their click.
        return serveurs.appels.stream().filter(a -> a.contains(page)).count();
    }

    /**
     * The IGN altitude button asks the elevation service and shows the terrain's altitude at the waypoint (Paris, the
     * start position: 130 m in the grid); in Brussels, outside the elevation model, the service answers no-data and no
     * terrain altitude is shown.
     */
    @Test
    public void ignAltitudeButtonShowsTheTerrainAltitude() throws Exception {
        PoiDetailsActivity detail = detailDUnNouveauRepere();
        long avant = appels("/elevation.json?");
        detail.findViewById(R.id.consolidate_altitude).performClick();
        TextView altitude = detail.findViewById(R.id.repere_altitude);
        // Waits for both a new elevation request and a text ending with the terrain altitude.
        AppHost.attendre(100, () -> appels("/elevation.json?") > avant && altitude.getText().toString().endsWith("MNT : 130m"),
                "altitude " + altitude.getText());

        AppHost.bindPositionService();
        // The first click runs only when the positioner is running, and it stops it; the second
        // click starts it, so the positioner runs whatever state it was in.
        if (!Position.getInstance().isStopped()) ecran.findViewById(R.id.retic).performClick();
        ecran.findViewById(R.id.retic).performClick(); // the positioner starts anew, with the GPS
        AppHost.gps(50.85, 4.35);
        // Waits until the current position shows the supplied fix, with latitude above 50, so the
        // next waypoint is placed in Brussels.
        AppHost.attendre(100, () -> Centre_info.getInstance().pos_courante.getLatitude() > 50, "in Brussels");
        PoiDetailsActivity bruxelles = detailDUnNouveauRepere();
        long ensuite = appels("/elevation.json?");
        bruxelles.findViewById(R.id.consolidate_altitude).performClick();
        AppHost.attendre(100, () -> appels("/elevation.json?") > ensuite, "elevation asked");
        // After the request, the main looper runs for 500 ms so the answer can reach the text view
        // before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        String texte = ((TextView) bruxelles.findViewById(R.id.repere_altitude)).getText().toString();
        assertFalse(texte, texte.contains("MNT"));
    }

    /** The geolocate button shows the address and the cadastral parcel nearest the waypoint. */
    @Test
    public void geolocateButtonShowsTheNearestAddressAndParcel() throws Exception {
        PoiDetailsActivity detail = detailDUnNouveauRepere();
        detail.findViewById(R.id.geolocaliser).performClick();
        TextView adresse = detail.findViewById(R.id.info_geoloc_adresse), cadastre = detail.findViewById(R.id.info_geoloc_cadastre);
        AppHost.attendre(100, () -> cadastre.getText().length() > 0 && adresse.getText().length() > 0, "reverse geocoding");
        // The parcel id joins the INSEE code 75105, the former commune 000, section AB and number
        // 0012, as the lines below it show; the sheet number 1 is not part of it.
        assertEquals("Adresse : 1 Place du Panthéon 75005 Paris\nCode INSEE : 75105", adresse.getText().toString().trim());
        assertEquals("Parcelle : 75105000AB0012\nFeuille : 1\nAncienne commune : 000\nSection : AB\nNuméro de parcelle : 0012",
                cadastre.getText().toString().trim());
    }
}
