/*
 * Inflates the app's preference XML screens and loads the map catalogue, then checks them the way
 * the rest of the code reads them. The first test checks that each screen holds a key of the
 * expected preference type and that every list stores integer strings. The second initialises
 * PyramidConfig and checks its static tables of pyramids, territories and layers against each
 * other and against the service settings.
 */
package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The preference screens and the map catalogue that the code reads, as the code reads them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void preferenceScreensHoldTheKeysTheirFragmentsRequireAndStoreNumbersAsIntegerStrings() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // Each row is {XML screen, key, expected preference class}; a missing key makes
        // findPreference return null, and the getClass call then fails the test with an exception.
        Object[][] required = {
                {R.xml.cloud_preferences, "cloudon", SwitchPreferenceCompat.class},
                {R.xml.cloud_preferences, "commande_cloud", EditTextPreference.class},
                {R.xml.gps_beacon_preferences, "capteur_altitude", ListPreference.class},
                {R.xml.gps_beacon_preferences, "altitude_correction", SwitchPreferenceCompat.class},
                {R.xml.gps_beacon_preferences, "GPS_service", SwitchPreferenceCompat.class},
                {R.xml.map_preferences, "resolution_ecran", ListPreference.class},
                {R.xml.interface_preferences, "couleur_reticule", ListPreference.class},
        };
        for (Object[] r : required) {
            // A fresh PreferenceManager is used for each screen, and the null root lets the XML's
            // own PreferenceScreen become the root that is returned.
            PreferenceScreen screen = new PreferenceManager(context).inflateFromResource(context, (Integer) r[0], null);
            // The key doubles as the assertion message, so a failure names its row.
            assertEquals((String) r[1], r[2], screen.findPreference((String) r[1]).getClass());
        }
        for (int xml : new int[] {R.xml.cloud_storage_preferences, R.xml.directory_preferences,
                R.xml.gps_beacon_preferences, R.xml.interface_preferences, R.xml.map_preferences}) {
            // These five screens are walked recursively, and any list entry value that is not an
            // integer string fails the walk.
            assertListValuesAreIntegers(new PreferenceManager(context).inflateFromResource(context, xml, null));
        }
        // resolution_ecran indexes the three screen ratios of ModeleCartes
        ListPreference resolution = new PreferenceManager(context)
                .inflateFromResource(context, R.xml.map_preferences, null).findPreference("resolution_ecran");
        assertEquals(3, resolution.getEntryValues().length);
    }

    /**
     * Walks depth first into nested groups. A list without entry values is skipped; otherwise its
     * entries and values must pair one to one, and each value must parse with Integer.parseInt,
     * whose NumberFormatException fails the test.
     */
    private static void assertListValuesAreIntegers(PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (p instanceof PreferenceGroup) assertListValuesAreIntegers((PreferenceGroup) p);
            if (p instanceof ListPreference && ((ListPreference) p).getEntryValues() != null) {
                ListPreference list = (ListPreference) p;
                assertEquals(p.getKey(), list.getEntries().length, list.getEntryValues().length);
                for (CharSequence v : list.getEntryValues()) Integer.parseInt(v.toString());
            }
        }
    }

    @Test
    public void mapCatalogueLoadsTheIgnPyramidWithTheFxxTerritoryAndTheServiceUrls() {
        // initialize fills the static maps of PyramidConfig that the rest of this test reads.
        PyramidConfig.initialize();
        PyramidDescriptor ign = PyramidConfig.pyramides.get("01_iGNF");
        assertNotNull(ign);
        assertEquals("GPP3", ign.nom);
        assertEquals("Pyramide_GPP3", PyramidConfig.getLayerClassName(10));

        DescripteurTerritoire fxx = PyramidConfig.territoires.get("FXX");
        assertNotNull(fxx);
        assertTrue(fxx.contains(new LocationCoordinate2D(48.85, 2.35)));
        // Every zoom listed by the FXX territory must have a layer under the same integer key in
        // the pyramid's listeCouches.
        for (Map.Entry<Integer, Zoom> zoom : fxx.listeZooms.entrySet()) {
            assertNotNull("layer " + zoom.getKey(), ign.listeCouches.get(zoom.getKey()));
        }
        assertTrue(PyramidConfig.isCoucheAccessible(10, new LocationCoordinate2D(45.19, 5.72), 15));
        assertTrue(PyramidConfig.layerHashMap.get(10).isOpaque());
        // layer 48, the 3D view's elevation (Pyramide_30), is in the catalogue but offered in no selector
        assertFalse(PyramidConfig.layerHashMap.get(48).isSelectionnable());
        // The routing URL keeps a %s placeholder in its first path segment, to be filled in before
        // use.
        assertTrue(PyramidConfig.configIgn.urlRoutage.startsWith("http://wxs.ign.fr/%s/"));
    }
}
