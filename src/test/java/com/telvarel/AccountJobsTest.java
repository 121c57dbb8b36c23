package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKt;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telvarel.account.presentation.AccountUpdateActivity;
import com.telvarel.account.settings.AccountPreferenceFragment;
import com.telvarel.common.data.DatastoresKt;
import com.telvarel.connection.presentation.ConnectionActivity;
import com.telvarel.connection.presentation.ConnectionOrigin;
import com.telvarel.settings.StringSetting;
import com.telvarel.settings.data.SettingsRepository;
import com.telvarel.settings.presentation.SettingsActivity;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Account and connection jobs (B), driven from the screens that start them, against a backend on
 * 127.0.0.1 that telvarel.servers points the app's backend address at.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer backend = new MockWebServer();
    /** Answers by path prefix; a list answers its first entry once, then the next ones. */
    private final TreeMap<String, LinkedList<MockResponse>> reponses = new TreeMap<>();
    private final List<RecordedRequest> requetes = new ArrayList<>();

    private static MockResponse json(String corps) {
        return new MockResponse().setBody(corps).setHeader("Content-Type", "application/json");
    }

    private void repondre(String chemin, MockResponse... suite) {
        reponses.put(chemin, new LinkedList<>(List.of(suite)));
    }

    @Before
    public void demarrer() throws Exception {
        repondre("/oauth/token/", json("{\"access_token\":\"a1\",\"expires_in\":3600,\"refresh_token\":\"r1\"}"));
        repondre("/api/telvarel/user/update-user-on-login", json("\"ok\""));
        repondre("/api/telvarel/user/activated-features/", json("{\"features\":[],\"maps\":[]}"));
        repondre("/api/telvarel/user/profile", json("{\"firstname\":\"Anne\",\"lastname\":\"Martin\",\"email\":\"anne@example.org\"}"));
        repondre("/api/user/logout/", new MockResponse());
        repondre("/api/user/reset-password/", new MockResponse());
        repondre("/api/user", json("{}"));
        backend.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest requete) {
                synchronized (requetes) {
                    requetes.add(requete);
                }
                String chemin = requete.getPath().split("\\?")[0];
                for (String cle : reponses.descendingKeySet()) {
                    LinkedList<MockResponse> suite = reponses.get(cle);
                    if (chemin.startsWith(cle)) return suite.size() > 1 ? suite.removeFirst() : suite.getFirst();
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        backend.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty(Serveurs.PROPRIETE, "http://127.0.0.1:" + backend.getPort());
        AppHost.startProviders();
        // The DataStores outlive each test's application: start signed out, as a new user.
        for (DataStore<Preferences> magasin : List.of(DatastoresKt.getOauthTokensDataStore(app), DatastoresKt.getConnectionDataStore(app))) {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (portee, suite) ->
                    PreferencesKt.edit(magasin, (preferences, fin) -> { preferences.clear(); return Unit.INSTANCE; }, suite));
        }
    }

    @After
    public void arreter() throws Exception {
        System.clearProperty(Serveurs.PROPRIETE);
        backend.shutdown();
    }

    /** The requests the backend got, as "METHOD path". */
    private List<String> appels() {
        List<String> appels = new ArrayList<>();
        synchronized (requetes) {
            for (RecordedRequest r : requetes) appels.add(r.getMethod() + " " + r.getPath().split("\\?")[0]);
        }
        return appels;
    }

    private RecordedRequest requete(String methodeChemin) {
        synchronized (requetes) {
            for (RecordedRequest r : requetes) {
                if ((r.getMethod() + " " + r.getPath()).startsWith(methodeChemin)) return r;
            }
        }
        throw new AssertionError("no request " + methodeChemin + " in " + appels());
    }

    private static void cliquer(Activity ecran, int id) throws InterruptedException {
        AppHost.attendre(400, () -> ecran.findViewById(id) != null && ecran.findViewById(id).isShown(), "view " + id);
        ecran.findViewById(id).performClick();
    }

    private static void saisir(Activity ecran, int id, String texte) throws InterruptedException {
        AppHost.attendre(400, () -> ecran.findViewById(id) != null && ecran.findViewById(id).isShown(), "field " + id);
        ((EditText) ecran.findViewById(id)).setText(texte);
    }

    /** A view of the bottom sheet that the screen shows (in its own window). */
    private static View attendreVue(FragmentActivity ecran, int id) throws InterruptedException {
        View[] vue = new View[1];
        AppHost.attendre(400, () -> {
            for (Fragment f : ecran.getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && f.getView() != null && (vue[0] = f.getView().findViewById(id)) != null) return true;
            }
            return false;
        }, "sheet view " + id);
        return vue[0];
    }

    private List<RecordedRequest> toutes(String methodeChemin) {
        List<RecordedRequest> toutes = new ArrayList<>();
        synchronized (requetes) {
            for (RecordedRequest r : requetes) {
                if ((r.getMethod() + " " + r.getPath()).startsWith(methodeChemin)) toutes.add(r);
            }
        }
        return toutes;
    }

    private Intent suivante(String quoi) throws InterruptedException {
        Intent[] lancee = new Intent[1];
        AppHost.attendre(400, () -> (lancee[0] = shadowOf(app).getNextStartedActivity()) != null, quoi);
        return lancee[0];
    }

    /** The connection screen as the splash opens it for a user with no account. */
    private FragmentActivity connexionDepuisDemarrage() {
        Activity depart = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectionActivity.openClearNavigationStack(depart, ConnectionOrigin.SPLASH);
        return Robolectric.buildActivity(ConnectionActivity.class, shadowOf(depart).getNextStartedActivity()).setup().get();
    }

    /** B1, B2, C7: home -> login with e-mail and password -> device registered, entitlements read, main screen. */
    @Test
    public void loginFromTheConnectionHomeOpensTheMainScreen() throws Exception {
        FragmentActivity connexion = connexionDepuisDemarrage();
        cliquer(connexion, R.id.homeOpenLoginButton);
        saisir(connexion, R.id.loginEmailEditText, "anne@example.org");
        saisir(connexion, R.id.loginPasswordEditText, "Abcdefg1");
        shadowOf(app).clearNextStartedActivities();
        connexion.findViewById(R.id.loginButton).performClick();

        assertEquals(TelvarelActivity.class.getName(), suivante("the main screen").getComponent().getClassName());
        assertTrue(connexion.isFinishing());
        assertTrue(requete("POST /oauth/token/").getBody().readUtf8().contains("grant_type=password"));
        assertEquals(List.of("POST /oauth/token/", "POST /api/telvarel/user/update-user-on-login",
                "GET /api/telvarel/user/activated-features/" + OpenUDID.getTelvarelUDID()), appels());
    }

    /** B3: home -> signup form -> account created, then logged in, then the main screen. */
    @Test
    public void signupCreatesTheAccountThenLogsIn() throws Exception {
        FragmentActivity connexion = connexionDepuisDemarrage();
        cliquer(connexion, R.id.homeOpenSignupButton);
        saisir(connexion, R.id.firstNameEditText, "Anne");
        saisir(connexion, R.id.lastNameEditText, "Martin");
        saisir(connexion, R.id.emailEditText, "anne@example.org");
        saisir(connexion, R.id.passwordEditText, "Abcdefg1");
        shadowOf(app).clearNextStartedActivities();
        connexion.findViewById(R.id.signupButton).performClick();

        assertEquals(TelvarelActivity.class.getName(), suivante("the main screen").getComponent().getClassName());
        assertEquals("POST /api/user", appels().get(0));
        assertTrue(requete("POST /api/user").getBody().readUtf8().contains("Martin"));
        assertTrue(appels().contains("POST /oauth/token/"));
    }

    /** B5: the login screen's link -> reset sheet -> the e-mail goes to the backend. */
    @Test
    public void resetPasswordFromTheLoginScreen() throws Exception {
        FragmentActivity connexion = connexionDepuisDemarrage();
        cliquer(connexion, R.id.homeOpenLoginButton);
        cliquer(connexion, R.id.openResetPasswordBackButton);
        ((EditText) attendreVue(connexion, R.id.resetPasswordEditText)).setText("anne@example.org");
        attendreVue(connexion, R.id.resetPasswordButton).performClick();
        AppHost.attendre(400, () -> appels().contains("POST /api/user/reset-password/"), "the reset request");
        assertTrue(requete("POST /api/user/reset-password/").getBody().readUtf8().endsWith("email=anne%40example.org"));
    }

    /**
     * Logs in through the connection screen that the account settings open, as the user does, and
     * comes back to the account settings.
     */
    private FragmentActivity reglagesCompteConnecte() throws Exception {
        ActivityController<SettingsActivity> controleur = Robolectric.buildActivity(SettingsActivity.class,
                reglagesCompte(Robolectric.buildActivity(Activity.class).setup().get())).setup();
        FragmentActivity reglages = controleur.get();
        cliquer(reglages, R.id.accountPreferenceOpenSignupSigninButton);
        controleur.pause();
        FragmentActivity connexion = Robolectric.buildActivity(ConnectionActivity.class, suivante("connection")).setup().get();
        cliquer(connexion, R.id.homeOpenLoginButton);
        saisir(connexion, R.id.loginEmailEditText, "anne@example.org");
        saisir(connexion, R.id.loginPasswordEditText, "Abcdefg1");
        connexion.findViewById(R.id.loginButton).performClick();
        AppHost.attendre(400, connexion::isFinishing, "the connection screen closed");
        controleur.resume();
        AppHost.attendre(400, () -> "Anne".equals(valeur(reglages, R.id.firstNameInfoLayout)), "the profile rows");
        return reglages;
    }

    /** The account settings screen, as the settings list opens it from the given screen. */
    private static Intent reglagesCompte(Activity depuis) {
        SettingsActivity.open(depuis, AccountPreferenceFragment.class);
        return shadowOf(depuis).getNextStartedActivity();
    }

    private static String valeur(Activity ecran, int ligne) {
        return ((TextView) ecran.findViewById(ligne).findViewById(R.id.itemValueTextView)).getText().toString();
    }

    /**
     * B7, B6, B9: the account settings read the profile with the access token, refreshed once when
     * the backend answers 401; logging out tells the backend and goes back to the connection screen.
     */
    @Test
    public void accountSettingsShowTheProfileAndLogOut() throws Exception {
        repondre("/oauth/token/", json("{\"access_token\":\"a1\",\"expires_in\":3600,\"refresh_token\":\"r1\"}"),
                json("{\"access_token\":\"a2\",\"expires_in\":3600,\"refresh_token\":\"r2\"}"));
        repondre("/api/telvarel/user/profile", new MockResponse().setResponseCode(401),
                json("{\"firstname\":\"Anne\",\"lastname\":\"Martin\",\"email\":\"anne@example.org\"}"));
        FragmentActivity reglages = reglagesCompteConnecte();
        assertEquals("anne@example.org", valeur(reglages, R.id.emailInfoLayout));
        List<RecordedRequest> profils = toutes("GET /api/telvarel/user/profile");
        assertEquals("Bearer a1", profils.get(0).getHeader("Authorization"));
        assertEquals("Bearer a2", profils.get(1).getHeader("Authorization"));
        assertTrue(toutes("POST /oauth/token/").get(1).getBody().readUtf8().contains("refresh_token=r1"));

        shadowOf(app).clearNextStartedActivities();
        cliquer(reglages, R.id.accountPreferenceLogoutButton);
        Intent connexion = suivante("the connection screen");
        assertEquals(ConnectionActivity.class.getName(), connexion.getComponent().getClassName());
        assertEquals(ConnectionOrigin.SETTINGS, connexion.getSerializableExtra("ORIGIN"));
        assertTrue(appels().contains("POST /api/user/logout/"));
    }

    /** B8: a name row opens the profile screen, filled from the backend; Update sends the new name. */
    @Test
    public void editProfileFromTheAccountSettings() throws Exception {
        FragmentActivity reglages = reglagesCompteConnecte();
        shadowOf(app).clearNextStartedActivities();
        cliquer(reglages, R.id.lastNameInfoLayout);
        Activity profil = Robolectric.buildActivity(AccountUpdateActivity.class, suivante("the profile screen")).setup().get();
        AppHost.attendre(400, () -> "Martin".equals(((EditText) profil.findViewById(R.id.accountUpdateLastNameEditText)).getText().toString()),
                "the profile fields");
        saisir(profil, R.id.accountUpdateLastNameEditText, "Durand");
        profil.findViewById(R.id.accountUpdateButton).performClick();
        AppHost.attendre(400, () -> appels().contains("PUT /api/telvarel/user/profile"), "the profile update");
        assertTrue(requete("PUT /api/telvarel/user/profile").getBody().readUtf8().contains("Durand"));
    }

    /** B10: delete needs the box ticked; the backend deletes, the account's tokens go, the connection screen opens. */
    @Test
    public void deleteAccountFromTheAccountSettings() throws Exception {
        FragmentActivity reglages = reglagesCompteConnecte();
        cliquer(reglages, R.id.accountPreferenceDeleteAccountButton);
        View supprimer = attendreVue(reglages, R.id.deleteAccountButton);
        assertFalse(supprimer.isEnabled());
        ((CheckBox) attendreVue(reglages, R.id.deleteAccountCheckBox)).setChecked(true);
        shadowOf(app).clearNextStartedActivities();
        supprimer.performClick();
        assertEquals(ConnectionActivity.class.getName(), suivante("the connection screen").getComponent().getClassName());
        assertTrue(appels().contains("DELETE /api/user"));
    }

    /**
     * B12, B11: from the account settings (the main screen open behind them), the IUID row writes
     * to support with the IUID; the IGNrando row stores the id, and the IGNrando purchases of that
     * id are then asked from the licence server.
     */
    @Test
    public void supportMailAndIgnRandoIdFromTheAccountSettings() throws Exception {
        FragmentActivity reglages = Robolectric.buildActivity(SettingsActivity.class, reglagesCompte(AppHost.openMainScreen())).setup().get();

        cliquer(reglages, R.id.iuidInfoLayout);
        Intent mail = suivante("the mail chooser").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(OpenUDID.getTelvarelUDID()));

        cliquer(reglages, R.id.ign_rando_id_info_layout);
        ((EditText) attendreVue(reglages, R.id.ignIdEditText)).setText("ABC123");
        attendreVue(reglages, R.id.setIgnIdButton).performClick();
        assertEquals("ABC123", SettingsRepository.get(StringSetting.ID_IGN_RANDO));
        AppHost.attendre(400, () -> "ABC123".equals(valeur(reglages, R.id.ign_rando_id_info_layout)), "the IGNrando row");
        AppHost.attendre(400, () -> appels().contains("GET /consolider_EL.php"), "the IGNrando purchases request");
        assertTrue(requete("GET /consolider_EL.php").getPath().contains("&id_ign=ABC123&"));
    }

    /** B4: the Facebook button hands the sign-in to Facebook's login screen (no Facebook here). */
    @Test
    public void facebookButtonStartsFacebookSignIn() throws Exception {
        FragmentActivity connexion = connexionDepuisDemarrage();
        shadowOf(app).clearNextStartedActivities();
        cliquer(connexion, R.id.homeCustomFacebookButton);
        Intent facebook = shadowOf(connexion).getNextStartedActivityForResult().intent;
        assertTrue(facebook.getComponent().getClassName().startsWith("com.facebook."));
    }
}
