/*
 * Drives cloud sync end to end. demarrer creates the Cloud service, waits for its binder and
 * registers it so the app's binds receive that same binder. ServeursLocaux plays the Drive API and
 * CompteGoogle supplies the device account and the answer to the account picker. allumerLeCloud
 * walks the settings screens to switch the cloud on and waits until the folder structure exists on
 * the Drive. The tests then check the folder tree, two-way group sync, the maintenance commands
 * typed in the cloud settings and the #list-root command. arreter turns the cloud off so queued
 * work cannot reach the next test.
 */
package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.telvarel.settings.BooleanSetting;
import com.telvarel.settings.data.SettingsRepository;
import com.telvarel.settings.presentation.CloudPreferenceFragment;
import com.telvarel.settings.presentation.SettingsActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Cloud sync with Google Drive from the cloud settings, against the Drive stand-in of ServeursLocaux
 * and the device's Google account, Play services and account picker stand-ins (CompteGoogle).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServeursLocaux serveurs;
    private Cloud cloud;
    /**
     * The binder this test registered, compared with the app's service handle to tell when the
     * main screen has bound.
     */
    private IBinder liaison;
    /** The settings screen last opened. */
    private SettingsActivity reglages;

    /** The boot started the cloud service; the system hands its binder to the main screen's bind. */
    @Before
    public void demarrer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // before the service makes the app's folders
        serveurs = new ServeursLocaux();
        System.setProperty(Serveurs.PROPRIETE, serveurs.adresse());
        CompteGoogle.ajouterALAppareil(app);
        Intent intention = new Intent(app, Cloud.class);
        cloud = Robolectric.buildService(Cloud.class, intention).create().get();
        // onBind gives null until the service has its messenger, so it is polled before the binder
        // is kept.
        AppHost.attendre(100, () -> cloud.onBind(intention) != null, "the cloud service's messenger");
        liaison = cloud.onBind(intention);
        // Robolectric then hands this binder to any bindService for the intent, so the app and the
        // test share one Cloud instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intention, new ComponentName(app, Cloud.class), liaison);
    }

    /** The cloud turned off drops what its service still has to do: nothing reaches the next test. */
    @After
    public void arreter() {
        cloud.init(false, 0);
        System.clearProperty(Serveurs.PROPRIETE);
        serveurs.close();
    }

    private PreferenceFragmentCompat reglagesCloud(TelvarelActivity ecran) {
        // The info button starts the settings activity, built here from the intent the main screen
        // fired.
        ecran.findViewById(R.id.info).performClick();
        reglages = Robolectric.buildActivity(SettingsActivity.class, shadowOf(ecran).getNextStartedActivity()).setup().get();
        PreferenceFragmentCompat liste = (PreferenceFragmentCompat) reglages.getSupportFragmentManager().findFragmentById(R.id.settings);
        // The cloud page is the fifth entry (index 4) of the top settings screen; the assertion
        // below fails if that order changes.
        liste.onPreferenceTreeClick(liste.getPreferenceScreen().getPreference(4));
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the page replaces the fragment in R.id.settings, so it is looked up again after
        // idling.
        PreferenceFragmentCompat cloudReglages = (PreferenceFragmentCompat) reglages.getSupportFragmentManager().findFragmentById(R.id.settings);
        assertTrue(cloudReglages instanceof CloudPreferenceFragment);
        return cloudReglages;
    }

    /** The folder of that name on the Drive stand-in, null when there is none. */
    private com.google.api.services.drive.model.File surLeDrive(String nom) {
        synchronized (serveurs.drive) {
            // Read under the drive object's lock while the app's sync requests run. Only the first
            // file with that name is returned.
            return serveurs.drive.fichiers.values().stream().filter(f -> f.getName().equals(nom)).findFirst().orElse(null);
        }
    }

    /** The user turns the cloud on in its settings, allows the accounts and picks the device's Google account. */
    private PreferenceFragmentCompat allumerLeCloud(TelvarelActivity ecran) throws Exception {
        // Waits until the app holds this test's binder, so the switch below acts on the service
        // created in demarrer.
        AppHost.attendre(100, () -> TelvarelApplication.mServiceCloud != null && TelvarelApplication.mServiceCloud.getBinder() == liaison,
                "the main screen's bind");
        PreferenceFragmentCompat cloudReglages = reglagesCloud(ecran);
        // Granted before the click, so the permission is already there when the switch turns the
        // cloud on.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        SwitchPreferenceCompat actif = cloudReglages.findPreference(BooleanSetting.CLOUD_ENABLED.getKey());
        actif.performClick();
        // Answers the account picker on the settings activity with the device account.
        CompteGoogle.choisir(reglages);
        // The public waypoint folder on the Drive, together with the connection, is taken as the
        // sign that the structure is built.
        AppHost.attendre(200, () -> cloud.isConnected() && surLeDrive(DatabaseManagerCloud.PUBLIC_REPERES) != null, "the cloud structure on the Drive");
        return cloudReglages;
    }

    /** The cloud switch opens the account picker; with the account chosen the cloud connects and builds its folders on the Drive. */
    @Test
    public void cloudSwitchAndChosenAccountConnectTheCloudToDrive() throws Exception {
        // Starting off, the switch click turns the cloud on rather than off.
        SettingsRepository.set(BooleanSetting.CLOUD_ENABLED, false);
        allumerLeCloud(AppHost.openMainScreen());
        assertTrue(Cloud.isActive());
        // The chosen account's name is kept in the default shared preferences under
        // PREF_ACCOUNT_NAME.
        assertEquals(CompteGoogle.COMPTE.name, PreferenceManager.getDefaultSharedPreferences(app).getString(Cloud.PREF_ACCOUNT_NAME, null));
        com.google.api.services.drive.model.File racine = surLeDrive(DatabaseManagerCloud.RACINE);
        // RACINE sits in the Drive's appDataFolder, and GROUPES_REPERES sits under it.
        // BACKUP_TRACES sits under RACINEPUBLIC instead.
        assertEquals("appDataFolder", racine.getParents().get(0));
        assertEquals(racine.getId(), surLeDrive(DatabaseManagerCloud.GROUPES_REPERES).getParents().get(0));
        // The app's in-memory folder id must match the root it made.
        assertEquals(racine.getId(), DatabaseManagerCloud.iphiAppFolder.getDriveFolderId());
        assertEquals(surLeDrive(DatabaseManagerCloud.RACINEPUBLIC).getId(), surLeDrive(DatabaseManagerCloud.BACKUP_TRACES).getParents().get(0));
    }


    /** From the waypoint group list, the waypoint's detail screen moves it into the user's group. */
    private void deplacer(PoiCategoryListActivity groupes, Repere_pos rep, String nomGroupe) {
        Mag_reperes_traces_file mag = (Mag_reperes_traces_file) ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
        // The group row is found by the waypoint's current group name, and its detail button opens
        // that group's waypoint list.
        AppHost.ligne(groupes.findViewById(R.id.liste_categorie), mag.findCatRepereById(rep.categorie).getNom(), R.id.label)
                .findViewById(R.id.groupe_detail).performClick();
        PoiListActivity liste = AppHost.suivante(groupes, PoiListActivity.class);
        AppHost.ligne(liste.findViewById(R.id.layout_liste_reperes), rep.titre, R.id.titre).findViewById(R.id.infos_detail).performClick();
        PoiDetailsActivity detail = AppHost.suivante(liste, PoiDetailsActivity.class);
        detail.findViewById(R.id.repere_editer_categorie).performClick();
        // The dialog item is the group's index in getCategoriePerso, so nomGroupe must be one of
        // the user's groups.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(mag.getCategoriePerso()).indexOf(nomGroupe));
    }

    /**
     * A waypoint group and a track group made on the phone go to the Drive at the cloud's first sync, a
     * waypoint moved into the group follows, and its change on the Drive by another device comes down when the
     * user syncs again from the group list.
     */
    @Test
    public void groupsSyncBothWaysWithDrive() throws Exception {
        SettingsRepository.set(BooleanSetting.CLOUD_ENABLED, false);
        TelvarelActivity ecran = AppHost.openMainScreen();
        Mag_reperes_traces_file mag = (Mag_reperes_traces_file) ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
        // Waits for the store to restore, so the group added next is the last entry read below.
        AppHost.attendre(200, mag::isRestaurationFaite, "the waypoints and tracks loaded");
        ecran.findViewById(R.id.dock).performClick();
        ecran.findViewById(R.id.bt_reperes).performClick();
        ecran.findViewById(R.id.repere_listes).performClick();
        AppHost.suivante(ecran, PoiCategoryListActivity.class).findViewById(R.id.ajouter_groupe).performClick();
        CD_Categorie_repere_file groupe = (CD_Categorie_repere_file) mag.categorieReperes.get(mag.categorieReperes.size() - 1);
        ecran.findViewById(R.id.dock).performClick();
        ecran.findViewById(R.id.bt_traces).performClick();
        ecran.findViewById(R.id.trace_listes).performClick();
        AppHost.suivante(ecran, Cont_traces.class).findViewById(R.id.ajouter_groupe_trace).performClick();
        CD_Categorie_trace_file groupeTraces = (CD_Categorie_trace_file) mag.categorieTraces.get(mag.categorieTraces.size() - 1);
        // Neither group is on the Drive yet, since the cloud is still off.
        assertFalse(groupe.isInCloud() || groupeTraces.isInCloud());

        allumerLeCloud(ecran);
        // Turning the cloud on pushes both local groups, each under its own parent folder.
        AppHost.attendre(200, () -> surLeDrive(groupe.nom) != null && surLeDrive(groupeTraces.nom) != null, "the groups on the Drive");
        assertEquals(surLeDrive(DatabaseManagerCloud.GROUPES_REPERES).getId(), surLeDrive(groupe.nom).getParents().get(0));
        assertEquals(surLeDrive(DatabaseManagerCloud.GROUPES_TRACES).getId(), surLeDrive(groupeTraces.nom).getParents().get(0));

        ecran.findViewById(R.id.dock).performClick();
        ecran.findViewById(R.id.bt_reperes).performClick();
        ecran.findViewById(R.id.repere_pos).performClick();
        // The waypoint just made at the position is taken as the last entry of REPERES_POSITIONS.
        Repere_pos rep = mag.tables_groupes.get("REPERES_POSITIONS").get(mag.tables_groupes.get("REPERES_POSITIONS").size() - 1);
        ecran.findViewById(R.id.repere_listes).performClick();
        PoiCategoryListActivity groupes = AppHost.suivante(ecran, PoiCategoryListActivity.class);
        deplacer(groupes, rep, groupe.nom);
        // The waypoint's file name is the key used to find it on the Drive.
        String fichier = ((CD_Repere_file) rep.poiData).getFileName();
        // Also waits for the app's saved change token to equal the server's, so the edit below is
        // the only change the next sync sees.
        AppHost.attendre(200, () -> serveurs.drive.contenu(fichier) != null
                && String.valueOf(cloud.getSavedToken()).equals(serveurs.drive.jeton()), "the waypoint on the Drive, the app up to date");
        assertEquals(surLeDrive(groupe.nom).getId(), surLeDrive(fichier).getParents().get(0));

        // Rewrites the titre line of the Drive copy, as another device would; (?m) makes ^ and $
        // match at each line.
        serveurs.drive.modifier(fichier, serveurs.drive.contenu(fichier).replaceAll("(?m)^titre=.*$", "titre=Refuge du lac")
                .getBytes(StandardCharsets.ISO_8859_1));
        // cloud_select asks for the account again. Once it is chosen, the sync brings the new
        // title into the table keyed by the group's id.
        groupes.findViewById(R.id.cloud_select).performClick();
        CompteGoogle.choisir(groupes);
        AppHost.attendre(200, () -> mag.tables_groupes.get(groupe.id).stream().anyMatch(r -> "Refuge du lac".equals(r.titre)),
                "the Drive's change on the phone");
    }

    /**
     * The cloud command zipfs has the main screen's maintenance request zip the app's data, which the
     * support mail then attaches; fsck has it check the predefined groups.
     */
    @Test
    public void maintenanceRequestZipsTheDataForTheSupportMailAndChecksTheGroups() throws Exception {
        SettingsRepository.set(BooleanSetting.CLOUD_ENABLED, false);
        EditTextPreference commande = reglagesCloud(AppHost.openMainScreen()).findPreference("commande_cloud");
        // zipfs is only stored here; the main screen opened next acts on it and writes
        // telvarel_data.zip in the app's root folder.
        saisir(commande, "zipfs");
        File zip = new File(TileCache.getTelvarelRootDir(), "telvarel_data.zip");
        TelvarelActivity ecran = AppHost.openMainScreen();
        // The end is read from the message of the latest alert, which may still be null early on.
        AppHost.attendre(200, () -> "End of ZIPFS process".equals(dernierMessage()), "the zip's end");
        try (ZipFile archive = new ZipFile(zip)) {
            // An entry under Telvarel_data/Groupes_reperes/ shows the waypoint groups went into
            // the zip.
            assertTrue(archive.stream().anyMatch(e -> e.getName().startsWith("Telvarel_data/Groupes_reperes/")));
        }
        ecran.findViewById(R.id.expandButton).performClick();
        ecran.findViewById(R.id.page_info_v2).performClick();
        TelvarelInfosActivity infos = AppHost.suivante(ecran, TelvarelInfosActivity.class);
        ShadowEnvironment.setExternalStorageDirectory(TileCache.getTelvarelRootDir().toPath()); // the file provider's root, as on a phone
        // page_debug starts a wrapping intent whose EXTRA_INTENT is the mail, and the mail's first
        // attached stream is the zip.
        infos.findViewById(R.id.page_debug).performClick();
        Intent mail = shadowOf(infos).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("telvarel_data.zip", ((Uri) mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0)).getLastPathSegment());

        // fsck is likewise acted on by the next main screen, and "Nothing to repair" in a toast is
        // its result.
        saisir(reglagesCloud(ecran).findPreference("commande_cloud"), "fsck");
        AppHost.openMainScreen();
        AppHost.attendre(200, () -> "Nothing to repair".equals(ShadowToast.getTextOfLatestToast()), "the check's result");
        // The store showed its messages from its own thread: closed there, they leave it nothing to draw.
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
        // Polls until no dialog still shows before the test ends.
        AppHost.attendre(50, () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing), "the messages closed");
    }

    /** What the command's dialog does with the text typed. */
    private static void saisir(EditTextPreference commande, String texte) {
        // Applies the text only if the listener accepts it, as an EditTextPreference does when its
        // dialog is confirmed.
        if (commande.callChangeListener(texte)) commande.setText(texte);
    }

    private static String dernierMessage() {
        AlertDialog dialogue = ShadowAlertDialog.getLatestAlertDialog();
        // Null until an alert has been shown, so the polling above keeps waiting instead of
        // failing.
        return dialogue == null ? null : String.valueOf(shadowOf(dialogue).getMessage());
    }

    /** #list-root shows the Drive's root folders, an unknown command does nothing. */
    @Test
    public void listRootCommandShowsTheDriveRootFolders() throws Exception {
        SettingsRepository.set(BooleanSetting.CLOUD_ENABLED, false);
        PreferenceFragmentCompat cloudReglages = allumerLeCloud(AppHost.openMainScreen());
        // Turned off and on again, the cloud finds the root folder it made.
        SwitchPreferenceCompat actif = cloudReglages.findPreference(BooleanSetting.CLOUD_ENABLED.getKey());
        // Off, then on again; the wait is for the first root folder date, filled in once the
        // existing root is found.
        actif.performClick();
        actif.performClick();
        AppHost.attendre(200, () -> cloud.getRootFolderDates()[0] != null, "the root folder found");
        EditTextPreference commande = cloudReglages.findPreference("commande_cloud");
        // The listing appears as the latest alert.
        assertTrue(commande.callChangeListener("#list-root"));
        AlertDialog liste = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(liste).getMessage().toString();
        String id = surLeDrive(DatabaseManagerCloud.RACINE).getId();
        // The listing starts with its heading and entry 0, and names the root by the first four
        // characters of its id in brackets.
        assertTrue(message, message.startsWith("Répertoire(s) racine dans le cloud :\n0 : ") && message.contains("[" + id.substring(0, 4) + "]\n"));
        // An unknown command is still accepted but opens no new alert, so the latest one is still
        // the listing.
        assertTrue(commande.callChangeListener("#inconnue"));
        assertEquals(liste, ShadowAlertDialog.getLatestAlertDialog());
    }
}
