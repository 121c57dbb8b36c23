/*
 * The Play Store's part of an in-app update under Robolectric, handed in by the host
 * (src/test/resources/robolectric.properties): AppUpdateManagerFactory hands Play Core's own
 * FakeAppUpdateManager, one per device, which a test drives as the Play Store would (an update
 * published, the user accepting it...). It has no update until a test publishes one.
 */
package com.telvarel;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(AppUpdateManagerFactory.class)
public class ShadowAppUpdateManagerFactory {

    private static FakeAppUpdateManager play;

    @Implementation
    protected static AppUpdateManager create(Context context) {
        // Unlike the real factory, which builds a manager backed by the Play Store, this hands
        // back one shared FakeAppUpdateManager until reset.
        return play(context);
    }

    /** The device's Play Store. */
    static synchronized FakeAppUpdateManager play(Context context) {
        if (play == null) play = new FakeAppUpdateManager(context.getApplicationContext());
        return play;
    }

    @Resetter
    public static synchronized void reset() {
        play = null;
    }
}
