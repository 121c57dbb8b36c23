/*
 * Follows the path from the main screen's info button to one settings screen. The button's intent
 * must name SettingsActivity, the activity built from it shows a list in R.id.settings, and a
 * click on the first entry replaces that list.
 */
package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import com.telvarel.settings.presentation.InterfacePreferenceFragment;
import com.telvarel.settings.presentation.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The settings: the main screen's info button opens their list, whose entries open each settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void infoButtonOpensTheSettingsListAndAnEntryItsScreen() throws Exception {
        TelvarelActivity ecran = AppHost.openMainScreen();
        ecran.findViewById(R.id.info).performClick();
        Intent intent = Shadows.shadowOf(ecran).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        SettingsActivity reglages = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        PreferenceFragmentCompat liste = (PreferenceFragmentCompat) reglages.getSupportFragmentManager().findFragmentById(R.id.settings);
        // The list has nine entries, so adding or removing one changes this count.
        assertEquals(9, liste.getPreferenceScreen().getPreferenceCount());
        liste.onPreferenceTreeClick(liste.getPreferenceScreen().getPreference(0));
        // The fragment transaction of the click commits only when the main looper runs, so the
        // container is read after idling.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Fragment ouvert = reglages.getSupportFragmentManager().findFragmentById(R.id.settings);
        assertTrue(ouvert instanceof InterfacePreferenceFragment);
    }
}
