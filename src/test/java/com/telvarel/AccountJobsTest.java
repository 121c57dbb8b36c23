package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

import com.facebook.FacebookActivity;
import com.telvarel.account.presentation.AccountUpdateActivity;
import com.telvarel.account.settings.AccountPreferenceFragment;
import com.telvarel.common.data.DatastoresKt;
import com.telvarel.connection.presentation.ConnectionActivity;
import com.telvarel.connection.presentation.ConnectionOrigin;
import com.telvarel.premium.IsActivatedUseCase;
import com.telvarel.premium.features.Feature;
import com.telvarel.settings.StringSetting;
import com.telvarel.settings.data.SettingsRepository;
import com.telvarel.settings.presentation.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Account, connection and entitlement jobs, driven from the screens that start them, against the account
 * server's stand-in in ServeursLocaux, which telvarel.servers points the app's backend address at.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static final String EMAIL = "anne@example.org";
    private static final String MOT_DE_PASSE = "Abcdefg1";

    private final Application app = RuntimeEnvironment.getApplication();
    private ServeursLocaux serveurs;

    @Before
    public void demarrer() throws Exception {
        serveurs = new ServeursLocaux();
        System.setProperty(Serveurs.PROPRIETE, serveurs.adresse());
        AppHost.startProviders();
        // The DataStores outlive each test's application: start signed out, as a new user.
        for (DataStore<Preferences> magasin : List.of(DatastoresKt.getOauthTokensDataStore(app), DatastoresKt.getConnectionDataStore(app))) {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (portee, suite) ->
                    PreferencesKt.edit(magasin, (preferences, fin) -> { preferences.clear(); return Unit.INSTANCE; }, suite));
        }
    }

    @After
    public void arreter() {
        System.clearProperty(Serveurs.PROPRIETE);
        serveurs.close();
    }

    /** The calls that the stand-in answered, as "METHOD path?query -> code". */
    /** The calls that the stand-in server got, the remote config's fetch left out. */
    private List<String> appels() {
        List<String> appels = new ArrayList<>(serveurs.appels);
        appels.removeIf(a -> a.contains("firebase:fetch"));
        return appels;
    }

    private boolean appele(String appel) {
        return appels().stream().anyMatch(a -> a.startsWith(appel));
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

    private Intent suivante(String quoi) throws InterruptedException {
        Intent[] lancee = new Intent[1];
        AppHost.attendre(400, () -> (lancee[0] = shadowOf(app).getNextStartedActivity()) != null, quoi);
        return lancee[0];
    }

    /** The connection screen as the splash opens it for a user with no account. */
    private FragmentActivity connexionDepuisDemarrage() throws InterruptedException {
        return AppHost.openConnectionScreen();
    }

    /** The text of the snackbar that the screen shows, once there is one. */
    private static String snackbar(Activity ecran) throws InterruptedException {
        AppHost.attendre(400, () -> ecran.findViewById(R.id.snackbar_text) != null, "a snackbar");
        return ((TextView) ecran.findViewById(R.id.snackbar_text)).getText().toString();
    }

    /** A user with an account logs in from the connection home with e-mail and password; the connection screen. */
    private FragmentActivity connecter() throws InterruptedException {
        serveurs.comptes.inscrire("Anne", "Martin", EMAIL, MOT_DE_PASSE);
        FragmentActivity connexion = connexionDepuisDemarrage();
        AppHost.cliquer(connexion, R.id.homeOpenLoginButton);
        AppHost.saisir(connexion, R.id.loginEmailEditText, EMAIL);
        AppHost.saisir(connexion, R.id.loginPasswordEditText, MOT_DE_PASSE);
        shadowOf(app).clearNextStartedActivities();
        connexion.findViewById(R.id.loginButton).performClick();
        return connexion;
    }

    /** Home -> login with the e-mail and password of an account -> device registered, entitlements read, main screen. */
    @Test
    public void loginFromTheConnectionHomeOpensTheMainScreen() throws Exception {
        FragmentActivity connexion = connecter();

        assertEquals(TelvarelActivity.class.getName(), suivante("the main screen").getComponent().getClassName());
        assertTrue(connexion.isFinishing());
        String appareil = OpenUDID.getTelvarelUDID();
        assertEquals(List.of("POST /oauth/token/ -> 200", "POST /api/telvarel/user/update-user-on-login?device_id=" + appareil + " -> 200",
                "GET /api/telvarel/user/activated-features/" + appareil + " -> 200"), appels());
    }

    /** Home -> signup form -> account created, then logged in, then the main screen; a taken e-mail is told. */
    @Test
    public void signupCreatesTheAccountThenLogsIn() throws Exception {
        FragmentActivity connexion = inscription("Anne", EMAIL);
        assertEquals(TelvarelActivity.class.getName(), suivante("the main screen").getComponent().getClassName());
        assertEquals(List.of("POST /api/user -> 201", "POST /oauth/token/ -> 200"), appels().subList(0, 2));
        assertTrue(connexion.isFinishing());

        connexion = inscription("Jean", EMAIL);
        assertEquals(connexion.getString(R.string.signup_error_existing_email), snackbar(connexion));
        assertTrue(appele("POST /api/user -> 403"));
        assertFalse(connexion.isFinishing());
    }

    private FragmentActivity inscription(String prenom, String email) throws InterruptedException {
        FragmentActivity connexion = connexionDepuisDemarrage();
        AppHost.cliquer(connexion, R.id.homeOpenSignupButton);
        AppHost.saisir(connexion, R.id.firstNameEditText, prenom);
        AppHost.saisir(connexion, R.id.lastNameEditText, "Martin");
        AppHost.saisir(connexion, R.id.emailEditText, email);
        AppHost.saisir(connexion, R.id.passwordEditText, MOT_DE_PASSE);
        shadowOf(app).clearNextStartedActivities();
        connexion.findViewById(R.id.signupButton).performClick();
        return connexion;
    }

    /** The Facebook button -> Facebook's sign-in hands a token -> the account server signs the user in -> main screen. */
    @Test
    public void facebookConnectSignsInWithTheFacebookToken() throws Exception {
        FragmentActivity connexion = connexionDepuisDemarrage();
        shadowOf(app).clearNextStartedActivities();
        assertFalse(connexion.findViewById(R.id.homeFacebookButton).isShown()); // Facebook's own button stays behind the app's
        AppHost.cliquer(connexion, R.id.homeCustomFacebookButton);
        Intent facebook = ConnexionFacebook.accepter(connexion, serveurs.comptes, EMAIL);
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        shadowOf(app).clearNextStartedActivities(); // Facebook's screen, answered above

        assertEquals(TelvarelActivity.class.getName(), suivante("the main screen").getComponent().getClassName());
        assertEquals(List.of("POST /auth/client/ -> 200"), appels());
    }

    /** The login screen's link -> reset sheet -> the server takes the account's e-mail -> the sheet says to check the mail. */
    @Test
    public void resetPasswordFromTheLoginScreen() throws Exception {
        serveurs.comptes.inscrire("Anne", "Martin", EMAIL, MOT_DE_PASSE);
        FragmentActivity connexion = connexionDepuisDemarrage();
        AppHost.cliquer(connexion, R.id.homeOpenLoginButton);
        AppHost.cliquer(connexion, R.id.openResetPasswordBackButton);
        ((EditText) attendreVue(connexion, R.id.resetPasswordEditText)).setText(EMAIL);
        attendreVue(connexion, R.id.resetPasswordButton).performClick();
        TextView confirmation = (TextView) attendreVue(connexion, R.id.resetPasswordConfirmationTextView);
        AppHost.attendre(400, confirmation::isShown, "the confirmation");
        assertEquals(connexion.getString(R.string.reinitialisation_envoyee), confirmation.getText().toString());
        assertEquals(List.of("POST /api/user/reset-password/ -> 200"), appels());
    }

    /**
     * Signs in to an account through the connection screen that the account settings open, as the
     * user does, and comes back to the account settings, which show the profile.
     */
    private ActivityController<SettingsActivity> reglagesCompteConnecte() throws Exception {
        serveurs.comptes.inscrire("Anne", "Martin", EMAIL, MOT_DE_PASSE);
        ActivityController<SettingsActivity> controleur = Robolectric.buildActivity(SettingsActivity.class,
                reglagesCompte(Robolectric.buildActivity(Activity.class).setup().get())).setup();
        FragmentActivity reglages = controleur.get();
        AppHost.cliquer(reglages, R.id.accountPreferenceOpenSignupSigninButton);
        controleur.pause();
        FragmentActivity connexion = AppHost.configured(Robolectric.buildActivity(ConnectionActivity.class, suivante("connection")).setup().get());
        AppHost.cliquer(connexion, R.id.homeOpenLoginButton);
        AppHost.saisir(connexion, R.id.loginEmailEditText, EMAIL);
        AppHost.saisir(connexion, R.id.loginPasswordEditText, MOT_DE_PASSE);
        connexion.findViewById(R.id.loginButton).performClick();
        AppHost.attendre(400, connexion::isFinishing, "the connection screen closed");
        controleur.resume();
        AppHost.attendre(400, () -> "Anne".equals(valeur(reglages, R.id.firstNameInfoLayout)), "the profile rows");
        return controleur;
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
     * Signed in, the account settings show the profile that the server holds; the IUID row's mail to
     * support carries the account's e-mail, read from the server without holding up the tap.
     */
    @Test
    public void accountSettingsShowTheProfile() throws Exception {
        FragmentActivity reglages = reglagesCompteConnecte().get();
        assertEquals("Martin", valeur(reglages, R.id.lastNameInfoLayout));
        assertEquals(EMAIL, valeur(reglages, R.id.emailInfoLayout));
        assertTrue(appele("GET /api/telvarel/user/profile -> 200"));

        shadowOf(app).clearNextStartedActivities();
        AppHost.cliquer(reglages, R.id.iuidInfoLayout);
        assertNull(shadowOf(app).peekNextStartedActivity()); // the tap is over before the server's answer
        Intent mail = suivante("the mail chooser").getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Account: " + EMAIL));
    }

    /** Once the access token has expired, the profile read gets 401, the app refreshes its tokens and reads again. */
    @Test
    public void expiredSessionIsRefreshed() throws Exception {
        ActivityController<SettingsActivity> controleur = reglagesCompteConnecte();
        serveurs.comptes.expirer();
        serveurs.appels.clear();
        controleur.pause().resume();
        AppHost.attendre(400, () -> appele("GET /api/telvarel/user/profile -> 200"), "the profile read again");
        assertEquals(List.of("GET /api/telvarel/user/profile -> 401", "POST /oauth/token/ -> 200",
                "GET /api/telvarel/user/profile -> 200"), appels());
        assertEquals("Anne", valeur(controleur.get(), R.id.firstNameInfoLayout));
    }

    /** A name row opens the profile screen, filled from the server; Update changes the account there. */
    @Test
    public void editProfileFromTheAccountSettings() throws Exception {
        ActivityController<SettingsActivity> controleur = reglagesCompteConnecte();
        shadowOf(app).clearNextStartedActivities();
        AppHost.cliquer(controleur.get(), R.id.lastNameInfoLayout);
        controleur.pause();
        Activity profil = Robolectric.buildActivity(AccountUpdateActivity.class, suivante("the profile screen")).setup().get();
        AppHost.attendre(400, () -> "Martin".equals(((EditText) profil.findViewById(R.id.accountUpdateLastNameEditText)).getText().toString()),
                "the profile fields");
        AppHost.saisir(profil, R.id.accountUpdateLastNameEditText, "Durand");
        profil.findViewById(R.id.accountUpdateButton).performClick();
        AppHost.attendre(400, () -> appele("PUT /api/telvarel/user/profile -> 200"), "the profile update");
        controleur.resume();
        AppHost.attendre(400, () -> "Durand".equals(valeur(controleur.get(), R.id.lastNameInfoLayout)), "the new name");
    }

    /** Logging out ends the session on the server and goes back to the connection screen; the account settings are signed out. */
    @Test
    public void logOutFromTheAccountSettings() throws Exception {
        ActivityController<SettingsActivity> controleur = reglagesCompteConnecte();
        shadowOf(app).clearNextStartedActivities();
        AppHost.cliquer(controleur.get(), R.id.accountPreferenceLogoutButton);
        Intent connexion = suivante("the connection screen");
        assertEquals(ConnectionActivity.class.getName(), connexion.getComponent().getClassName());
        assertEquals(ConnectionOrigin.SETTINGS, connexion.getSerializableExtra("ORIGIN"));
        assertTrue(appele("POST /api/user/logout/ -> 200"));
        serveurs.appels.clear();
        controleur.pause().resume();
        AppHost.attendre(400, () -> controleur.get().findViewById(R.id.accountPreferenceOpenSignupSigninButton).isShown(), "signed out");
        assertEquals(List.of(), appels());
    }

    /**
     * After a logout from the account settings, the connection screen that opens tells a wrong password,
     * and its reset sheet an unknown e-mail. Frames come with the clock, as on a phone: left to Robolectric, each
     * frame pushes the clock 16 ms at once, and the button's spinner, whose animator runs on for some 11 s after
     * hideProgress takes it off, lets the message's 2.75 s pass within one wait.
     */
    @Test
    public void failuresAreToldAfterALogoutFromTheAccountSettings() throws Exception {
        ActivityController<SettingsActivity> controleur = reglagesCompteConnecte();
        shadowOf(app).clearNextStartedActivities();
        AppHost.cliquer(controleur.get(), R.id.accountPreferenceLogoutButton);
        FragmentActivity connexion = AppHost.configured(Robolectric.buildActivity(ConnectionActivity.class, suivante("the connection screen")).setup().get());
        ShadowChoreographer.setPaused(true);
        AppHost.cliquer(connexion, R.id.homeOpenLoginButton);
        AppHost.saisir(connexion, R.id.loginEmailEditText, EMAIL);
        AppHost.saisir(connexion, R.id.loginPasswordEditText, "Mauvais1");
        connexion.findViewById(R.id.loginButton).performClick();
        assertEquals(connexion.getString(R.string.login_error_unknown_user), snackbar(connexion));

        AppHost.cliquer(connexion, R.id.openResetPasswordBackButton);
        ((EditText) attendreVue(connexion, R.id.resetPasswordEditText)).setText("jean@example.org");
        attendreVue(connexion, R.id.resetPasswordButton).performClick();
        assertEquals(connexion.getString(R.string.common_error_generic), ((TextView) attendreVue(connexion, R.id.snackbar_text)).getText().toString());
        assertTrue(appele("POST /api/user/reset-password/ -> 404"));
    }

    /** Delete needs the box ticked; the server deletes the account, its tokens go, the connection screen opens. */
    @Test
    public void deleteAccountFromTheAccountSettings() throws Exception {
        FragmentActivity reglages = reglagesCompteConnecte().get();
        AppHost.cliquer(reglages, R.id.accountPreferenceDeleteAccountButton);
        View supprimer = attendreVue(reglages, R.id.deleteAccountButton);
        assertFalse(supprimer.isEnabled());
        ((CheckBox) attendreVue(reglages, R.id.deleteAccountCheckBox)).setChecked(true);
        shadowOf(app).clearNextStartedActivities();
        supprimer.performClick();
        assertEquals(ConnectionActivity.class.getName(), suivante("the connection screen").getComponent().getClassName());
        assertTrue(appele("DELETE /api/user -> 204"));
        assertTrue("the e-mail is free again", serveurs.comptes.inscrire("Anne", "Martin", EMAIL, MOT_DE_PASSE));
    }

    /** The store screen refreshes the account's entitlements: a feature that the account was granted becomes active. */
    @Test
    public void storeRefreshesTheAccountEntitlements() throws Exception {
        FragmentActivity connexion = connecter();
        TelvarelActivity principal = Robolectric.buildActivity(TelvarelActivity.class, suivante("the main screen")).setup().get();
        assertFalse(IsActivatedUseCase.feature(Feature.TOOLS));

        serveurs.comptes.accorder(EMAIL, Feature.TOOLS.getId());
        principal.findViewById(R.id.expandButton).performClick();
        shadowOf(app).clearNextStartedActivities();
        principal.findViewById(R.id.storeButtonV2).performClick();
        Robolectric.buildActivity(Cont_playstore.class, suivante("the store")).setup();
        AppHost.attendre(400, () -> IsActivatedUseCase.feature(Feature.TOOLS), "the granted feature");
        assertFalse(IsActivatedUseCase.feature(Feature.OFFLINE_MAPS));
    }

    /**
     * From the account settings (the main screen open behind them), the IUID row writes
     * to support with the IUID, and asks nothing of the account server when signed out; the
     * IGNrando row stores the id, and the IGNrando purchases of that id are then asked from the
     * licence server.
     */
    @Test
    public void supportMailAndIgnRandoIdFromTheAccountSettings() throws Exception {
        FragmentActivity reglages = Robolectric.buildActivity(SettingsActivity.class, reglagesCompte(AppHost.openMainScreen())).setup().get();

        AppHost.cliquer(reglages, R.id.iuidInfoLayout);
        Intent mail = suivante("the mail chooser").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(OpenUDID.getTelvarelUDID()));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Account: -"));
        assertFalse(appele("GET /api/telvarel/user/profile"));

        AppHost.cliquer(reglages, R.id.ign_rando_id_info_layout);
        ((EditText) attendreVue(reglages, R.id.ignIdEditText)).setText("ABC123");
        attendreVue(reglages, R.id.setIgnIdButton).performClick();
        assertEquals("ABC123", SettingsRepository.get(StringSetting.ID_IGN_RANDO));
        AppHost.attendre(400, () -> "ABC123".equals(valeur(reglages, R.id.ign_rando_id_info_layout)), "the IGNrando row");
        AppHost.attendre(400, () -> appele("GET /consolider_EL.php"), "the IGNrando purchases request");
        assertTrue(appels().stream().anyMatch(a -> a.startsWith("GET /consolider_EL.php") && a.contains("&id_ign=ABC123&")));
    }
}
