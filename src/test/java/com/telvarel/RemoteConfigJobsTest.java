package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;
import androidx.fragment.app.Fragment;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.telvarel.common.data.DatastoresKt;
import com.telvarel.connection.presentation.ConnectionActivity;
import com.telvarel.subscriptions.whymprtrial.WhymperOfferState;
import com.telvarel.subscriptions.whymprtrial.WhymprOfferBottomSheet;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The values published in Remote Config's console (ServeurConfig, on the stand-in
 * server) reach the app and do what the code makes of them.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServeursLocaux serveurs;

    @Before
    public void demarrerLesServeurs() throws Exception {
        serveurs = new ServeursLocaux();
        System.setProperty(Serveurs.PROPRIETE, serveurs.adresse());
    }

    @After
    public void fermer() {
        System.clearProperty(Serveurs.PROPRIETE);
        serveurs.close();
    }

    /** The API client that the console publishes is the one that the sign-up and its login send. */
    @Test
    public void signupAndItsLoginSendTheClientOfTheConsole() throws Exception {
        serveurs.config.publier("apiClientId", "7");
        serveurs.config.publier("apiClientSecret", "secret-de-la-console");
        inscrire("anne@example.org");
        List<ServeursLocaux.Appel> compte = serveurs.recus.stream()
                .filter(a -> a.chemin.equals("/api/user") || a.chemin.equals("/oauth/token/")).collect(Collectors.toList());
        assertEquals(2, compte.size());
        for (ServeursLocaux.Appel appel : compte) {
            assertEquals("7", appel.parametre("client_id"));
            assertEquals("secret-de-la-console", appel.parametre("client_secret"));
        }
    }

    /** A minimum above this version (319) in the console, an update on Play: the main screen starts Play's update flow. */
    @Test
    public void minimumAboveThisVersionStartsPlaysUpdateFlow() throws Exception {
        serveurs.config.publier("immediateMinimumVersionAndroid", "320");
        FakeAppUpdateManager play = ShadowAppUpdateManagerFactory.play(app);
        play.setUpdateAvailable(320);
        AppHost.openMainScreen();
        AppHost.attendre(400, play::isImmediateFlowVisible, "Play's immediate update flow");
    }

    /** With the network lost, the user opens the main screen: its config fetch fails and the message is the connection error, not the config error. */
    @Test
    public void fetchWithoutNetworkTellsTheConnectionError() throws Exception {
        serveurs.close(); // the server's address answers no more, as with the network lost
        ShadowChoreographer.setPaused(true); // frames come with the clock, so that each message lasts its duration
        TelvarelActivity principal = AppHost.openMainScreen();
        List<String> vus = new ArrayList<>();
        AppHost.attendre(400, () -> {
            TextView texte = principal.findViewById(R.id.snackbar_text);
            if (texte != null && !vus.contains(texte.getText().toString())) vus.add(texte.getText().toString());
            return !vus.isEmpty() && texte == null;
        }, "a message, shown then gone");
        assertEquals(List.of(principal.getString(R.string.common_error_no_network)), vus);
    }

    /** The launch after a sign-up shows the partner offer (showWhymprOffer in the console); Close puts it off for 60 days. */
    @Test
    public void partnerOfferAfterASignupClosed() throws Exception {
        offreChoisie(R.id.whymprOfferCloseButton, WhymperOfferState.SHOWN);
    }

    /** The partner offer: Later too puts it off for 60 days. */
    @Test
    public void partnerOfferAfterASignupLater() throws Exception {
        offreChoisie(R.id.whymprLaterButton, WhymperOfferState.SHOWN);
    }

    /** The partner offer: Open stops it for good and, the partner app not being installed, opens its page on Play. */
    @Test
    public void partnerOfferAfterASignupOpened() throws Exception {
        offreChoisie(R.id.openWhymprButton, WhymperOfferState.STOP_SHOWING);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("market://details?id=com.whympr.w", play.getDataString());
    }

    /** Signs up, launches the app again (its permissions granted), taps the button of the offer that the main screen shows. */
    private void offreChoisie(int bouton, WhymperOfferState etat) throws Exception {
        inscrire("anne@example.org");
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent lanceur = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(TelvarelBootActivity.class, lanceur).setup();
        TelvarelActivity principal = Robolectric.buildActivity(TelvarelActivity.class, suivante("the main screen")).setup().get();
        Fragment[] offre = new Fragment[1];
        AppHost.attendre(400, () -> (offre[0] = principal.getSupportFragmentManager().findFragmentByTag("WhymprOfferDialog")) != null
                && offre[0].getView() != null, "the offer");
        assertEquals(WhymprOfferBottomSheet.class, offre[0].getClass());
        offre[0].getView().findViewById(bouton).performClick();
        AppHost.attendre(400, () -> !offre[0].isAdded() && etatDeLOffre() == etat.getId(), "the offer " + etat);
    }

    /** Home -> sign-up form -> the account is created and logged in -> the main screen's turn. */
    private void inscrire(String email) throws Exception {
        AppHost.startProviders();
        ConnectionActivity connexion = AppHost.openConnectionScreen();
        AppHost.cliquer(connexion, R.id.homeOpenSignupButton);
        AppHost.saisir(connexion, R.id.firstNameEditText, "Anne");
        AppHost.saisir(connexion, R.id.lastNameEditText, "Martin");
        AppHost.saisir(connexion, R.id.emailEditText, email);
        AppHost.saisir(connexion, R.id.passwordEditText, "Abcdefg1");
        shadowOf(app).clearNextStartedActivities();
        connexion.findViewById(R.id.signupButton).performClick();
        assertEquals(TelvarelActivity.class.getName(), suivante("the main screen after the sign-up").getComponent().getClassName());
    }

    private Intent suivante(String quoi) throws InterruptedException {
        Intent[] lancee = new Intent[1];
        AppHost.attendre(400, () -> (lancee[0] = shadowOf(app).getNextStartedActivity()) != null, quoi);
        return lancee[0];
    }

    /** The state of the offer as the app keeps it in its settings. */
    private int etatDeLOffre() {
        try {
            Preferences reglages = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (portee, suite) -> FlowKt.first(DatastoresKt.getSettingsDataStore(app).getData(), suite));
            Integer etat = reglages.get(PreferencesKeys.intKey("SHOW_WHYMPR_OFFER"));
            return etat == null ? 0 : etat;
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
