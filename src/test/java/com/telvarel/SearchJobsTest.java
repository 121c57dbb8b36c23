package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import com.telvarel.ign.domain.GeocodingResult;
import com.telvarel.pois.search.PoiSearchActivity;
import com.telvarel.pois.search.PoiSearchViewModel;
import com.telvarel.pois.search.PoiSearchViewState;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The POI search (M1) from the main screen's search button, with IGN's geocoding served on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    private static final String REPONSE = "{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\","
            + "\"geometry\":{\"type\":\"Point\",\"coordinates\":[5.5434,44.8427]},"
            + "\"properties\":{\"_type\":\"poi\",\"toponym\":\"Mont Aiguille\",\"postcode\":[\"38930\"]}}]}";

    private final MockWebServer ign = new MockWebServer();

    @Before
    public void servirLeGeocodage() throws Exception {
        ign.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest requete) {
                // The other calls of the app (licence, tiles) come here too: the licence is refused.
                if (!requete.getPath().startsWith("/geocodage/search")) return new MockResponse().setResponseCode(403);
                return new MockResponse().setHeader("Content-Type", "application/json").setBody(REPONSE);
            }
        });
        ign.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty(Serveurs.PROPRIETE, "http://127.0.0.1:" + ign.getPort());
    }

    @After
    public void arreter() throws Exception {
        System.clearProperty(Serveurs.PROPRIETE);
        ign.shutdown();
    }

    private static void attendre(BooleanSupplier condition, Supplier<Object> etat) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(String.valueOf(etat.get()), condition.getAsBoolean());
    }

    private static PoiSearchViewModel modele(PoiSearchActivity ecran) {
        return new ViewModelProvider(ecran).get(PoiSearchViewModel.class);
    }

    @Test
    public void searchAsksIgnShowsTheResultsAndTheChosenOneMarksTheMapAndTheHistory() throws Exception {
        Robolectric.buildService(Cloud.class).create(); // started by the boot, as in ProgramStart
        TelvarelActivity carte = AppHost.openMainScreen();
        Mag_reperes_traces_file mag = (Mag_reperes_traces_file) ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
        attendre(mag::isRestaurationFaite, () -> "restauration");
        shadowOf(carte.getApplication()).clearNextStartedActivities();

        carte.findViewById(R.id.repere_recherche_v2).performClick();
        Intent intent = shadowOf(carte).getNextStartedActivity();
        assertEquals(PoiSearchActivity.class.getName(), intent.getComponent().getClassName());
        PoiSearchActivity ecran = Robolectric.buildActivity(PoiSearchActivity.class, intent).setup().get();
        PoiSearchViewModel vm = modele(ecran);

        vm.updateQuery("Mont Aiguille");
        attendre(() -> vm.getUiState() instanceof PoiSearchViewState.ResultViewState, vm::getUiState);
        RecordedRequest requete = ign.takeRequest(20, TimeUnit.SECONDS);
        while (!requete.getPath().startsWith("/geocodage/")) requete = ign.takeRequest(20, TimeUnit.SECONDS);
        assertEquals("/geocodage/search", requete.getRequestUrl().encodedPath());
        assertEquals("Mont Aiguille", requete.getRequestUrl().queryParameter("q"));
        assertEquals("poi,address,parcel", requete.getRequestUrl().queryParameter("index"));
        GeocodingResult resultat = ((PoiSearchViewState.ResultViewState) vm.getUiState()).getResult().get(0);
        assertEquals("Mont Aiguille", resultat.getPlace().getLabel());
        assertEquals(44.8427, resultat.getCoordinates().getLatitude(), 1e-9);

        // Tapping the result: a search marker, the map centred there, back to the main screen.
        Method choisir = PoiSearchActivity.class.getDeclaredMethod("showMapCenteredOn", GeocodingResult.class);
        choisir.setAccessible(true);
        choisir.invoke(ecran, resultat);
        GroupeReperes recherche = mag.tables_groupes.get("REPERES_RECHERCHE");
        Repere_pos marque = recherche.get(recherche.size() - 1);
        assertTrue(marque instanceof Rep_rech);
        assertEquals("Mont Aiguille", marque.titre);
        assertEquals(5.5434, marque.position.getLongitude(), 1e-6);
        Intent retour = shadowOf(ecran).getNextStartedActivity();
        assertEquals(TelvarelActivity.class.getName(), retour.getComponent().getClassName());
        assertTrue((retour.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The query is in the history that the next search screen shows.
        PoiSearchActivity suivant = Robolectric.buildActivity(PoiSearchActivity.class, intent).setup().get();
        attendre(() -> modele(suivant).getUiState().equals(new PoiSearchViewState.Idle(List.of("Mont Aiguille"))),
                () -> modele(suivant).getUiState());
    }
}
