/*
 * Each test opens the settings list from the main screen's info button in its setup, opens one
 * settings screen by its index in that list, and changes one preference the way a user's tap
 * would. It then checks the effect on the main screen or on the activity that was started, and the
 * value that SettingsRepository returns.
 */
package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.telvarel.settings.BooleanSetting;
import com.telvarel.settings.IntSetting;
import com.telvarel.settings.data.SettingsRepository;
import com.telvarel.settings.presentation.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Each settings screen, opened from the tools dock's info button and the settings list, applies what the user changes. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * The main screen, kept so that its orientation can be checked after the change.
     */
    private TelvarelActivity principale;
    private SettingsActivity reglages;

    @Before
    public void ouvrirLesReglages() throws Exception {
        principale = AppHost.openMainScreen();
        principale.findViewById(R.id.info).performClick();
        Intent intent = Shadows.shadowOf(principale).getNextStartedActivity();
        reglages = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** The settings screen at this place of the list, opened as the user's tap does. */
    private PreferenceFragmentCompat ecran(int entree) {
        // The list fragment sits in R.id.settings, and a click on an entry replaces it there.
        PreferenceFragmentCompat liste = (PreferenceFragmentCompat) reglages.getSupportFragmentManager().findFragmentById(R.id.settings);
        liste.onPreferenceTreeClick(liste.getPreferenceScreen().getPreference(entree));
        // The fragment transaction commits on the main looper, so the looper must be idled before
        // the container is read again.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Read again after the idle, the container now holds the opened screen instead of the
        // list.
        return (PreferenceFragmentCompat) reglages.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    /** The user picks a value in a list preference: its listener runs, then the value is stored. */
    private static void choisir(PreferenceFragmentCompat ecran, String cle, String valeur) {
        ListPreference liste = ecran.findPreference(cle);
        // Mirrors ListPreference's own choice flow: a listener that returns false rejects the
        // value, and nothing is stored.
        if (liste.callChangeListener(valeur)) liste.setValue(valeur);
    }

    @Test
    public void interfaceRotationTurnsTheMainScreenAndIsStored() {
        // The value "1" of the rotation list turns the main screen to portrait.
        choisir(ecran(0), IntSetting.SCREEN_ROTATION.getKey(), "1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, principale.getRequestedOrientation());
        assertEquals(1, (int) SettingsRepository.get(IntSetting.SCREEN_ROTATION));
    }

    @Test
    public void mapResolutionRelaunchesTheMainScreen() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        choisir(ecran(1), IntSetting.SCREEN_RESOLUTION.getKey(), "1");
        // Puts the static resolution back to 0 so that later tests in the same process start from
        // it.
        ModeleCartes.setScreenResolution(0); // the map model outlives the test
        Intent relance = Shadows.shadowOf(reglages).getNextStartedActivity();
        assertEquals(TelvarelActivity.class.getName(), relance.getComponent().getClassName());
        assertTrue((relance.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(1, (int) SettingsRepository.get(IntSetting.SCREEN_RESOLUTION));
    }

    @Test
    public void gpsBarometricSensorOpensTheCalibration() {
        choisir(ecran(2), IntSetting.ALTITUDE_SENSOR.getKey(), "1");
        Intent calibration = Shadows.shadowOf(reglages).getNextStartedActivity();
        assertEquals(TelvarelCalibrationActivity.class.getName(), calibration.getComponent().getClassName());
    }

    @Test
    public void directoryAutoBackupSwitchIsStoredForTheStore() {
        TwoStatePreference sauvegarde = ecran(3).findPreference(BooleanSetting.AUTO_BACKUP.getKey());
        // The switch starts on; one click toggles it, and the repository reads false at once.
        assertTrue(SettingsRepository.get(BooleanSetting.AUTO_BACKUP));
        sauvegarde.performClick();
        assertFalse(SettingsRepository.get(BooleanSetting.AUTO_BACKUP));
    }
}
