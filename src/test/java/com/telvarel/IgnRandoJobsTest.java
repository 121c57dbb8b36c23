package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.telvarel.settings.StringSetting;
import com.telvarel.settings.data.SettingsRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * IGNrando and Data-Avalanche jobs, from the waypoint and track group lists, against the stand-in
 * server (its IGNrando space seeded from stubs/data/ignrando.json, its avalanches from stubs/data/avalanches.json).
 */
@RunWith(RobolectricTestRunner.class)
public class IgnRandoJobsTest {

    private ServeursLocaux serveurs;
    private TelvarelActivity ecran;
    private Mag_reperes_traces magasin;
    /** The screens that the test opened, closed after it: the app keeps each list screen in a static field. */
    private final List<ActivityController<?>> ecrans = new ArrayList<>();

    @Before
    public void demarrer() throws Exception {
        serveurs = new ServeursLocaux();
        System.setProperty(Serveurs.PROPRIETE, serveurs.adresse());
        // The image downloads (AsyncTask) run where the list starts them, so that none ends after the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ecran = AppHost.openMainScreen();
        ShadowEnvironment.setExternalStorageDirectory(TileCache.getTelvarelRootDir().toPath()); // see TrackJobsTest
        magasin = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
        // The store is the app's single one: no IGNrando POI or course of an earlier screen stays, as when the IGN id changes.
        EspaceLoisir.getInstance().flushAllPois();
        EspaceLoisir.getInstance().flushAllParcours();
        IGNrandoParcours.flushAllParcours();
    }

    @After
    public void arreter() throws Exception {
        finirLesAppels();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = ecrans.size() - 1; i >= 0; i--) ecrans.get(i).pause().stop().destroy();
        System.clearProperty(Serveurs.PROPRIETE);
        serveurs.close();
    }

    /**
     * Lets every call of the app's HTTP client end, its callback included, so that none reaches the next test.
     * Two calls that meet in their callbacks hold both workers of Transfert_http (it has two), so every call
     * queued before them has ended; when no other call came between two such meetings, none was left.
     */
    private void finirLesAppels() throws Exception {
        int avant = Integer.MIN_VALUE;
        for (int fois = 0; fois < 100; fois++) {
            AtomicInteger appels = new AtomicInteger();
            CyclicBarrier rencontre = new CyclicBarrier(2, () -> appels.set(serveurs.appels.size()));
            CountDownLatch fin = new CountDownLatch(2);
            for (int i = 0; i < 2; i++) {
                Transfert_http.getInstance().loadHttp(serveurs.adresse() + "/fin", null, (in, statut) -> {
                    try {
                        rencontre.await(20, TimeUnit.SECONDS);
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    } finally {
                        fin.countDown();
                    }
                    return true;
                }, 0, 0);
            }
            assertTrue(fin.await(30, TimeUnit.SECONDS));
            if (appels.get() == avant + 2) return;
            avant = appels.get();
        }
        throw new AssertionError("calls still coming: " + serveurs.appels);
    }

    private <T extends Activity> T ouvrir(Class<T> ecranOuvert, Intent intent) {
        ActivityController<T> controleur = Robolectric.buildActivity(ecranOuvert, intent).setup();
        ecrans.add(controleur);
        return controleur.get();
    }

    private boolean appele(String appel) {
        return serveurs.appels.stream().anyMatch(a -> a.startsWith(appel));
    }

    /** The user types the IGN id asked for by the app's dialog. */
    private void saisirIdIgn() {
        shadowOf(Looper.getMainLooper()).idle(); // the dialog's buttons get their actions once it shows
        AlertDialog dialogue = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialogue).getView()).setText("12345");
        dialogue.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("12345", SettingsRepository.get(StringSetting.ID_IGN_RANDO));
    }

    /** Opens a waypoint group from the groups screen (its detail button), the way the user does; returns the screen started. */
    private Intent ouvrirGroupeReperes(String groupe, boolean idIgn) {
        PoiCategoryListActivity groupes = ouvrir(PoiCategoryListActivity.class, null);
        int ligne = 0;
        while (!groupe.equals(groupes.items.get(ligne).getId())) ligne++;
        ListView liste = groupes.findViewById(R.id.liste_categorie);
        View detail = liste.getAdapter().getView(ligne, null, liste).findViewById(R.id.groupe_detail);
        if (idIgn) {
            detail.performClick(); // no IGN id yet: the app asks for it
            saisirIdIgn();
        }
        detail.performClick();
        Intent suivant = shadowOf(groupes).getNextStartedActivity();
        assertEquals(PoiListActivity.class.getName(), suivant.getComponent().getClassName());
        return suivant;
    }

    private List<Repere_pos> groupe(String nom) {
        return new ArrayList<>(magasin.tables_groupes.get(nom));
    }

    private RepereEspaceLoisir poi(String titre) {
        return (RepereEspaceLoisir) groupe("REPERES_ESPACE_LOISIR").stream()
                .filter(r -> r instanceof RepereEspaceLoisir && titre.equals(r.titre)).findFirst().orElse(null);
    }

    /** The IGNrando ids of the courses of a track group. */
    private Set<Integer> parcours(String nom) {
        return new ArrayList<>(magasin.tables_groupes_traces.get(nom)).stream().filter(t -> t instanceof ParcoursEspaceLoisir)
                .map(t -> ((ParcoursEspaceLoisir) t).id_ign).collect(Collectors.toSet());
    }

    /** Opening the IGNrando waypoint group downloads my POIs, then each one's detail. */
    @Test
    public void ignRandoGroupDownloadsMyPoisAndTheirDetail() throws Exception {
        ouvrirGroupeReperes("REPERES_ESPACE_LOISIR", true);

        AppHost.attendre(100, () -> poi("Source du Pré Long") != null && poi("Source du Pré Long").infos_detail != null
                && poi("Cabane des Vaches") != null && poi("Cabane des Vaches").infos_detail != null, "POI details");
        assertTrue(appele("GET /fr/partenaires/api/objets?idign=12345&types=poi -> 200"));
        assertTrue(appele("GET /fr/partenaires/api/poi?idign=12345&idobjet=7 -> 200"));
        RepereEspaceLoisir source = poi("Source du Pré Long");
        assertTrue(source.infos_detail, source.infos_detail.contains("Eau potable toute l'année"));
        assertEquals(45.2, source.position.getWgs84().getLatitude(), 1e-6);
    }

    /** Opens the IGNrando track group from the track groups screen, and waits for my course "Boucle des lacs" with its detail and track. */
    private ParcoursEspaceLoisir ouvrirMesParcours() throws Exception {
        Cont_traces groupes = ouvrir(Cont_traces.class, null);
        int ligne = 0;
        while (!"TRACES_ESPACE_LOISIR".equals(groupes.items.get(ligne).id)) ligne++;
        ListView liste = groupes.findViewById(R.id.liste_categorie_traces);
        View detail = liste.getAdapter().getView(ligne, null, liste).findViewById(R.id.groupe_detail_trace);
        detail.performClick(); // no IGN id yet: the app asks for it
        saisirIdIgn();
        detail.performClick();
        assertEquals(Cont_liste_traces.class.getName(), shadowOf(groupes).getNextStartedActivity().getComponent().getClassName());
        ParcoursEspaceLoisir[] boucle = new ParcoursEspaceLoisir[1];
        AppHost.attendre(100, () -> {
            for (Cont_trace t : magasin.tables_groupes_traces.get("TRACES_ESPACE_LOISIR")) {
                if (t instanceof ParcoursEspaceLoisir && ((ParcoursEspaceLoisir) t).id_ign == 9) boucle[0] = (ParcoursEspaceLoisir) t;
            }
            return boucle[0] != null && boucle[0].traceData != null && boucle[0].getInfosDetail().contains("Trois lacs");
        }, "course detail");
        return boucle[0];
    }

    /** Opening the IGNrando track group downloads the courses on board, then each one's detail and track. */
    @Test
    public void ignRandoTrackGroupDownloadsMyCourses() throws Exception {
        ParcoursEspaceLoisir boucle = ouvrirMesParcours();
        assertTrue(appele("GET /fr/partenaires/api/objets?idign=12345&types=parcours -> 200"));
        assertTrue(appele("GET /fr/partenaires/api/parcours?idign=12345&idobjet=9 -> 200"));
        assertEquals(Set.of(9), parcours("TRACES_ESPACE_LOISIR")); // the other courses of the site are not on board
    }

    /** The search of the IGNrando list, by department, puts the approved courses found that are not mine in the search group. */
    @Test
    public void searchByDepartmentListsTheCoursesFound() throws Exception {
        ouvrirMesParcours();
        Cont_liste_traces liste = ouvrir(Cont_liste_traces.class, null);
        ((BoutonTelvarel) liste.findViewById(R.id.supprimer_traces)).onSingleTapUp(null); // search, in an IGNrando group
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog criteres = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioGroup) criteres.findViewById(R.id.critere)).check(R.id.departement);
        ((EditText) criteres.findViewById(R.id.saisie)).setText("38");
        criteres.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppHost.attendre(100, () -> !parcours("TRACES_EL_RECHERCHE").isEmpty(), "course found");
        assertTrue(appele("GET /fr/partenaires/api/recherche?publie=1&mobile=1&prive=0&approved=1&idign=12345&types=parcours&departement=38 -> 200"));
        // 9 is mine already, 12 is in Savoie, 13 is not approved
        assertEquals(Set.of(11), parcours("TRACES_EL_RECHERCHE"));
    }

    /** My course selected in the IGNrando list is disembarked on the site after the user confirms, and leaves the device. */
    @Test
    public void selectedCourseIsDisembarkedOnConfirmation() throws Exception {
        ouvrirMesParcours();
        Cont_liste_traces liste = ouvrir(Cont_liste_traces.class, null);
        ((BoutonTelvarel) liste.findViewById(R.id.select_traces)).onSingleTapUp(null);
        ((BoutonTelvarel) liste.findViewById(R.id.deplacer_traces)).onSingleTapUp(null);
        String question = liste.getString(R.string.message_debarquer_ign);
        ((AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && question.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).findFirst().get())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppHost.attendre(100, () -> "IGNrando :\nDébarquement du parcours Boucle des lacs\nParcours débarqué Ok"
                .equals(ShadowToast.getTextOfLatestToast()), "result shown");
        assertTrue(appele("POST /fr/partenaires/api/embark -> 200"));
        AppHost.attendre(100, () -> parcours("TRACES_ESPACE_LOISIR").isEmpty(), "course removed");
    }

    /** A waypoint's IGN export sends it as a POI with the chosen category, then my POIs, reloaded, hold it. */
    @Test
    public void waypointExportSendsThePoiToIgnRando() throws Exception {
        Rep_persist col = new Rep_persist(ecran.cont_ign.coords_centre_ecran(), "Col du test", "", "REPERES_VRAC", true);
        magasin.setRepereCour(col);
        PoiDetailsActivity detail = ouvrir(PoiDetailsActivity.class, new Intent());
        detail.findViewById(R.id.repere_exporter_ign).performClick(); // no IGN id yet: the app asks for it
        saisirIdIgn();
        detail.findViewById(R.id.repere_exporter_ign).performClick();
        AlertDialog categories = ShadowAlertDialog.getLatestAlertDialog();
        categories.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppHost.attendre(100, () -> poi("Col du test") != null && poi("Col du test").infos_detail != null, "my POI listed back");
        assertTrue(appele("POST /cirkwi-server/xi/mobile/ajoutPoi.php -> 200"));
        String categorie = ecran.getResources().getStringArray(R.array.code_catpoi)[0];
        assertTrue(poi("Col du test").infos_detail, poi("Col du test").infos_detail.contains(categorie));
        assertEquals(col.position.getWgs84().getLatitude(), poi("Col du test").position.getWgs84().getLatitude(), 1e-5);
        assertEquals("IGNrando :\nOK", ShadowToast.getTextOfLatestToast());
    }

    /** The search of the Data-Avalanche waypoint list shows the avalanches of the map's area, with their photos. */
    @Test
    public void dataAvalancheSearchShowsTheAvalanchesAroundTheMap() throws Exception {
        ecran.cont_ign.centrer_sur_point(Point.POINTZERO, new Geo_coords(new LocationCoordinate2D(45.2, 5.75)), true, 0); // the user went to the Alps
        PoiListActivity liste = ouvrir(PoiListActivity.class, ouvrirGroupeReperes("REPERES_DATA_AVL", false));
        ((BoutonTelvarel) liste.findViewById(R.id.supprimer_reperes)).onSingleTapUp(null); // "Recherche" in this group

        AppHost.attendre(100, () -> groupe("REPERES_DATA_AVL").size() == 2, "avalanches found");
        String recherche = serveurs.appels.stream().filter(a -> a.contains("/api/avalanchesbbox?")).findFirst().get();
        assertTrue(recherche, recherche.startsWith("GET /api/avalanchesbbox?filter=accidental&removeHtml=true&latMin="));
        assertEquals("2 repères", ShadowToast.getTextOfLatestToast());
        RepereDataAvl photographiee = (RepereDataAvl) groupe("REPERES_DATA_AVL").stream().filter(r -> r.photo != null).findFirst().get();
        AppHost.attendre(100, () -> photographiee.icon != null, "photo shown"); // downloaded by the list, kept on the device
        assertTrue(appele("GET /uploads/avalanches/avalanche-2041.png -> 200"));
        assertTrue(((CD_Repere_file) photographiee.poiData).getPhotoFile().exists());
        assertEquals("content", photographiee.getUriPhoto().getScheme());
        assertFalse(groupe("REPERES_DATA_AVL").stream().anyMatch(r -> r.titre.contains("Belledonne")));
    }

    /** When the network is lost, the Data-Avalanche search fails and the list's progress spinner goes away. */
    @Test
    public void failedDataAvalancheSearchHidesTheProgress() throws Exception {
        PoiListActivity liste = ouvrir(PoiListActivity.class, ouvrirGroupeReperes("REPERES_DATA_AVL", false));
        serveurs.close(); // the network is lost: the search's call is refused
        try {
            ((BoutonTelvarel) liste.findViewById(R.id.supprimer_reperes)).onSingleTapUp(null); // "Recherche" in this group
            AppHost.attendre(100, () -> ShadowLog.getLogsForTag("DataAvalanche").stream()
                    .anyMatch(l -> "AVALANCHE - Status: -1".equals(l.msg)), "the search's failure");
            AppHost.attendre(100, () -> liste.progress.getVisibility() != View.VISIBLE, "the progress hidden");
        } finally {
            serveurs = new ServeursLocaux(); // the network is back, for the calls that the test's end makes
            System.setProperty(Serveurs.PROPRIETE, serveurs.adresse());
        }
    }
}
