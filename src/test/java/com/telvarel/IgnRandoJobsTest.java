package com.telvarel;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.sun.net.httpserver.HttpServer;
import com.telvarel.settings.StringSetting;
import com.telvarel.settings.data.SettingsRepository;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** IGNrando "espace loisir": the user's POIs and uploads, against an IGNrando stand-in of the test on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class IgnRandoJobsTest {

    private static final String SOURCE = "{\"type\":\"poi\",\"id\":7,\"titre\":\"Source\",\"derniere_modification\":\"2026-12-01 10:00:00\","
            + "\"description\":\"Eau potable\",\"categories\":[],\"labels\":[],\"localisation\":{\"latitude\":45.2,\"longitude\":5.7,\"altitude\":900}}";

    private static final String BOUCLE = "{\"type\":\"parcours\",\"id\":9,\"titre\":\"Boucle des lacs\",\"derniere_modification\":\"2026-12-01 10:00:00\","
            + "\"description\":\"Trois lacs\",\"localisation\":{},\"categories\":[],\"informations_complementaires\":[],\"labels\":[],\"types_sol\":[],\"trace\":[{\"latitude\":45.1,\"longitude\":5.8,\"altitude\":1200},{\"latitude\":45.11,\"longitude\":5.81,\"altitude\":1250}]}";

    private static final String TOUR = "{\"type\":\"parcours\",\"id\":11,\"titre\":\"Tour du lac\",\"derniere_modification\":\"2026-11-01 10:00:00\","
            + "\"longueur\":\"12 km\",\"localisation\":{\"latitude\":45.3,\"longitude\":5.9}}";

    private HttpServer serveur;
    private final List<String> appels = new CopyOnWriteArrayList<>();
    private TelvarelActivity ecran;
    private Mag_reperes_traces magasin;

    @Before
    public void demarrer() throws Exception {
        serveur = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        serveur.createContext("/", echange -> {
            String p = echange.getRequestURI().getPath();
            appels.add(echange.getRequestMethod() + " " + echange.getRequestURI() + " " + new String(echange.getRequestBody().readAllBytes(), UTF_8));
            String objet = String.valueOf(echange.getRequestURI()).contains("parcours") ? BOUCLE : SOURCE;
            String corps = p.endsWith("/recherche") ? "{\"success\":true,\"objets\":[" + TOUR + "]}"
                    : p.endsWith("/embark") ? "{\"success\":true,\"result\":\"Parcours débarqué \"}"
                    : p.endsWith("/objets") ? "{\"success\":true,\"objets\":[" + objet + "]}"
                    : p.endsWith("/poi") || p.endsWith("/parcours") ? "{\"success\":true,\"objet\":" + objet + "}"
                    : "{\"success\":true}";
            byte[] octets = corps.getBytes(UTF_8);
            echange.sendResponseHeaders(200, octets.length);
            try (OutputStream sortie = echange.getResponseBody()) {
                sortie.write(octets);
            }
        });
        serveur.start();
        System.setProperty(Serveurs.PROPRIETE, "http://127.0.0.1:" + serveur.getAddress().getPort());
        ecran = AppHost.openMainScreen();
        magasin = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
        // The store is the app's single one: no IGNrando POI or course of an earlier screen stays, as when the IGN id changes.
        EspaceLoisir.getInstance().flushAllPois();
        EspaceLoisir.getInstance().flushAllParcours();
        IGNrandoParcours.flushAllParcours();
    }

    /** The user types the IGN id asked for by the app's dialog. */
    private void saisirIdIgn() {
        shadowOf(Looper.getMainLooper()).idle(); // the dialog's buttons get their actions once it shows
        AlertDialog dialogue = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialogue).getView()).setText("12345");
        dialogue.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("12345", SettingsRepository.get(StringSetting.ID_IGN_RANDO));
    }

    @After
    public void arreter() {
        System.clearProperty(Serveurs.PROPRIETE);
        serveur.stop(0);
    }

    private void attendre(BooleanSupplier condition, String quoi) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(quoi + ": " + appels, condition.getAsBoolean());
    }

    private RepereEspaceLoisir source() {
        for (Repere_pos r : magasin.tables_groupes.get("REPERES_ESPACE_LOISIR")) {
            if (r instanceof RepereEspaceLoisir && ((RepereEspaceLoisir) r).id_ign == 7) return (RepereEspaceLoisir) r;
        }
        return null;
    }

    /** K1: opening the IGNrando waypoint group downloads my POIs, then each one's detail. */
    @Test
    public void ignRandoGroupDownloadsMyPoisAndTheirDetail() throws Exception {
        PoiCategoryListActivity groupes = Robolectric.buildActivity(PoiCategoryListActivity.class).setup().get();
        int ligne = 0;
        while (!"REPERES_ESPACE_LOISIR".equals(groupes.items.get(ligne).getId())) ligne++;
        ListView liste = groupes.findViewById(R.id.liste_categorie);
        View detail = liste.getAdapter().getView(ligne, null, liste).findViewById(R.id.groupe_detail);
        detail.performClick(); // no IGN id yet: the app asks for it
        saisirIdIgn();
        detail.performClick();
        assertEquals(PoiListActivity.class.getName(), shadowOf(groupes).getNextStartedActivity().getComponent().getClassName());

        attendre(() -> appels.stream().anyMatch(a -> a.startsWith("GET /fr/partenaires/api/poi?idign=12345&idobjet=7"))
                && source() != null && source().infos_detail != null && source().infos_detail.contains("Eau potable"), "POI detail");
        assertTrue(appels.stream().anyMatch(a -> a.startsWith("GET /fr/partenaires/api/objets?idign=12345&types=poi")));
        assertEquals("Source", source().titre);
        assertEquals(45.2, source().position.getWgs84().getLatitude(), 1e-6);
    }

    /** Opens the IGNrando track group as the track groups screen does, and waits for my course "Boucle des lacs" with its detail. */
    private ParcoursEspaceLoisir ouvrirMesParcours() throws Exception {
        Cont_traces groupes = Robolectric.buildActivity(Cont_traces.class).setup().get();
        int ligne = 0;
        while (!"TRACES_ESPACE_LOISIR".equals(groupes.items.get(ligne).id)) ligne++;
        ListView liste = groupes.findViewById(R.id.liste_categorie_traces);
        View detail = liste.getAdapter().getView(ligne, null, liste).findViewById(R.id.groupe_detail_trace);
        detail.performClick(); // no IGN id yet: the app asks for it
        saisirIdIgn();
        detail.performClick();
        assertEquals(Cont_liste_traces.class.getName(), shadowOf(groupes).getNextStartedActivity().getComponent().getClassName());
        ParcoursEspaceLoisir[] boucle = new ParcoursEspaceLoisir[1];
        attendre(() -> {
            for (Cont_trace t : magasin.tables_groupes_traces.get("TRACES_ESPACE_LOISIR")) {
                if (t instanceof ParcoursEspaceLoisir && ((ParcoursEspaceLoisir) t).id_ign == 9) boucle[0] = (ParcoursEspaceLoisir) t;
            }
            return boucle[0] != null && boucle[0].traceData != null && boucle[0].getInfosDetail().contains("Trois lacs");
        }, "course detail");
        return boucle[0];
    }

    /** K2: opening the IGNrando track group downloads my courses, then each one's detail and track. */
    @Test
    public void ignRandoTrackGroupDownloadsMyCourses() throws Exception {
        ouvrirMesParcours();
        assertTrue(appels.stream().anyMatch(a -> a.startsWith("GET /fr/partenaires/api/objets?idign=12345&types=parcours")));
        assertTrue(appels.stream().anyMatch(a -> a.startsWith("GET /fr/partenaires/api/parcours?idign=12345&idobjet=9")));
    }

    /** K3: the search of the IGNrando list, by department, puts the courses found in the search group. */
    @Test
    public void searchByDepartmentListsTheCoursesFound() throws Exception {
        magasin.setGroupeTracesCour("TRACES_ESPACE_LOISIR", "IGNrando");
        Cont_liste_traces liste = Robolectric.buildActivity(Cont_liste_traces.class).setup().get();
        ((BoutonTelvarel) liste.findViewById(R.id.supprimer_traces)).onSingleTapUp(null); // search, in an IGNrando group
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog criteres = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioGroup) criteres.findViewById(R.id.critere)).check(R.id.departement);
        ((EditText) criteres.findViewById(R.id.saisie)).setText("38");
        criteres.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        attendre(() -> magasin.tables_groupes_traces.get("TRACES_EL_RECHERCHE").stream()
                .anyMatch(t -> t instanceof ParcoursRecherche && ((ParcoursRecherche) t).id_ign == 11), "course found");
        String recherche = appels.stream().filter(a -> a.contains("/recherche?")).findFirst().get();
        assertTrue(recherche, recherche.startsWith("GET /fr/partenaires/api/recherche?publie=1&mobile=1&prive=0&approved=1&idign=")
                && recherche.contains("&types=parcours&departement=38"));
    }

    /** K4: my course selected in the IGNrando list is disembarked on the site after the user confirms. */
    @Test
    public void selectedCourseIsDisembarkedOnConfirmation() throws Exception {
        ouvrirMesParcours();
        Cont_liste_traces liste = Robolectric.buildActivity(Cont_liste_traces.class).setup().get();
        ((BoutonTelvarel) liste.findViewById(R.id.select_traces)).onSingleTapUp(null);
        ((BoutonTelvarel) liste.findViewById(R.id.deplacer_traces)).onSingleTapUp(null);
        String question = liste.getString(R.string.message_debarquer_ign);
        ((AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && question.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).findFirst().get())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        attendre(() -> appels.stream().anyMatch(a -> a.startsWith("POST /fr/partenaires/api/embark action=desembarquer&idign=12345&idparcours=9")), "disembark sent");
        attendre(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Débarquement du parcours Boucle des lacs"), "result shown");
    }

    /** K5: a waypoint's IGN export sends it as POI XML with the chosen category, then reloads my POIs. */
    @Test
    public void waypointExportSendsThePoiToIgnRando() throws Exception {
        Rep_persist col = new Rep_persist(ecran.cont_ign.coords_centre_ecran(), "Col du test", "", "REPERES_VRAC", true);
        magasin.setRepereCour(col);
        PoiDetailsActivity detail = Robolectric.buildActivity(PoiDetailsActivity.class, new Intent()).setup().get();
        detail.findViewById(R.id.repere_exporter_ign).performClick(); // no IGN id yet: the app asks for it
        saisirIdIgn();
        detail.findViewById(R.id.repere_exporter_ign).performClick();
        AlertDialog categories = ShadowAlertDialog.getLatestAlertDialog();
        categories.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        attendre(() -> appels.stream().anyMatch(a -> a.contains("/objets?idign=12345&types=poi")), "POI list reloaded");
        String envoi = appels.stream().filter(a -> a.contains("ajoutPoi.php")).findFirst().orElse("");
        assertTrue(envoi, envoi.startsWith("POST /cirkwi-server/xi/mobile/ajoutPoi.php"));
        String categorie = ecran.getResources().getStringArray(R.array.code_catpoi)[0];
        assertTrue(envoi, envoi.contains("id_utilisateur=\"12345\"") && envoi.contains("<categorie>" + categorie + "</categorie>")
                && envoi.contains("<![CDATA[Col du test]]>"));
        attendre(() -> "IGNrando :\nOK".equals(ShadowToast.getTextOfLatestToast()), "success toast");
    }
}
