/*
 * Sets Build.VERSION.RELEASE through Robolectric's ShadowBuild and reads it back through the
 * SystemInfoProvider singleton; four different results from one instance show the release is read
 * on every call.
 */
package com.telvarel.support;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** The Android release as the number that the version checks of the app compare (600 for 6.0, 1000 for 10). */
@RunWith(RobolectricTestRunner.class)
public class SystemInfoProviderTest {

    private static int releaseAsInt(String release) throws Exception {
        ShadowBuild.setVersionRelease(release);
        return SystemInfoProvider.getInstance().getAndroidReleaseAsInt();
    }

    @Test
    public void releaseGivesMajorMinorAndPatchDigits() throws Exception {
        // The parts weigh 100, 10 and 1: 4.4.2 gives 442, and 11 with no minor or patch part gives
        // 1100; a non-numeric release gives Integer.MAX_VALUE, above any real release.
        assertEquals(442, releaseAsInt("4.4.2"));
        assertEquals(800, releaseAsInt("8.0.0"));
        assertEquals(1100, releaseAsInt("11"));
        assertEquals(Integer.MAX_VALUE, releaseAsInt("VanillaIceCream"));
    }
}
