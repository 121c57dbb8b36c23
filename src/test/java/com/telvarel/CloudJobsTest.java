package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.telvarel.settings.BooleanSetting;
import com.telvarel.settings.data.SettingsRepository;
import com.telvarel.settings.presentation.CloudPreferenceFragment;
import com.telvarel.settings.presentation.SettingsActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Cloud sync through Google Drive. No Google account nor Play services can be had here: the tests show the
 * app's own handling, from the cloud settings and from the cloud service that the main screen binds.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Cloud cloud;

    /** The boot started the cloud service; the system hands its binder to the main screen's bind. */
    @Before
    public void demarrer() throws Exception {
        Intent liaison = new Intent(app, Cloud.class);
        cloud = Robolectric.buildService(Cloud.class, liaison).create().get();
        IBinder binder = null;
        for (int i = 0; i < 100 && (binder = cloud.onBind(liaison)) == null; i++) Thread.sleep(20);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(liaison, new ComponentName(app, Cloud.class), binder);
    }

    private void attendre() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private PreferenceFragmentCompat reglagesCloud(TelvarelActivity ecran) {
        ecran.findViewById(R.id.info).performClick();
        SettingsActivity reglages = Robolectric.buildActivity(SettingsActivity.class, shadowOf(ecran).getNextStartedActivity()).setup().get();
        PreferenceFragmentCompat liste = (PreferenceFragmentCompat) reglages.getSupportFragmentManager().findFragmentById(R.id.settings);
        liste.onPreferenceTreeClick(liste.getPreferenceScreen().getPreference(4));
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat cloudReglages = (PreferenceFragmentCompat) reglages.getSupportFragmentManager().findFragmentById(R.id.settings);
        assertTrue(cloudReglages instanceof CloudPreferenceFragment);
        return cloudReglages;
    }

    /** J1: turning cloud sync on, with the service bound, starts the cloud, which finds no Play services and stays unconnected. */
    @Test
    public void turningCloudOnWithoutPlayServicesLeavesItUnconnected() throws Exception {
        SettingsRepository.set(BooleanSetting.CLOUD_ENABLED, false);
        TelvarelActivity ecran = AppHost.openMainScreen();
        attendre();
        assertNotNull(TelvarelApplication.mServiceCloud);
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        SwitchPreferenceCompat actif = reglagesCloud(ecran).findPreference(BooleanSetting.CLOUD_ENABLED.getKey());
        actif.performClick();
        attendre();
        assertTrue(actif.isChecked());
        assertTrue(SettingsRepository.get(BooleanSetting.CLOUD_ENABLED));
        assertEquals("Cloud : Google PlayServices not Available", ShadowToast.getTextOfLatestToast());
        assertFalse(cloud.isConnected());
    }

    /** J2: with sync on at start, the main screen's bind has the service initialise the cloud, which cannot connect here. */
    @Test
    public void boundCloudServiceInitialisesTheSyncAtStart() throws Exception {
        SettingsRepository.set(BooleanSetting.CLOUD_ENABLED, true);
        AppHost.openMainScreen();
        attendre();
        assertEquals("Cloud : Google PlayServices not Available", ShadowToast.getTextOfLatestToast());
        assertFalse(cloud.isConnected());
    }

    /** J3: the maintenance command #list-root lists the cloud root folders: none, with no connection. */
    @Test
    public void listRootCommandShowsTheCloudRootFolders() throws Exception {
        SettingsRepository.set(BooleanSetting.CLOUD_ENABLED, false);
        EditTextPreference commande = reglagesCloud(AppHost.openMainScreen()).findPreference("commande_cloud");
        assertTrue(commande.callChangeListener("#list-root"));
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.startsWith("Répertoire(s) racine dans le cloud :"));
    }
}
