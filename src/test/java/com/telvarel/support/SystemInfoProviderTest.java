package com.telvarel.support;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import sun.misc.Unsafe;

/** The Android release as the number that the version checks of the app compare (600 for 6.0, 1000 for 10). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SystemInfoProviderTest {

    private static int releaseAsInt(String release) throws Exception {
        ShadowBuild.setVersionRelease(release);
        // The number depends on the device only: the provider's repositories are left out.
        Field f = Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        SystemInfoProvider provider = (SystemInfoProvider) ((Unsafe) f.get(null)).allocateInstance(SystemInfoProvider.class);
        return provider.getAndroidReleaseAsInt();
    }

    @Test
    public void releaseGivesMajorMinorAndPatchDigits() throws Exception {
        assertEquals(442, releaseAsInt("4.4.2"));
        assertEquals(800, releaseAsInt("8.0.0"));
        assertEquals(1100, releaseAsInt("11"));
        assertEquals(Integer.MAX_VALUE, releaseAsInt("VanillaIceCream"));
    }
}
