package com.telvarel;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.os.Looper;

import com.telvarel.connection.presentation.ConnectionActivity;
import com.telvarel.connection.presentation.ConnectionOrigin;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

/** What the device does for the app that Robolectric leaves out: the manifest's content providers start with the app. */
final class AppHost {

    private AppHost() {}

    /** Mounts the shared storage, then starts the content providers that the manifest declares (Firebase's, androidx.startup's, Facebook's...). */
    @SuppressWarnings("unchecked")
    static void startProviders() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo p : providers) {
            if (!p.name.equals("androidx.core.content.FileProvider")) {
                Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(p.name), p.authority);
            }
        }
    }

    /** Runs the main looper until the condition holds, at most the given number of 150 ms rounds. */
    static void attendre(int fois, BooleanSupplier condition, String quoi) throws InterruptedException {
        for (int i = 0; i < fois; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("not reached: " + quoi);
    }

    /** Opens the main screen the way the app does, from another screen, through TelvarelActivity.open. */
    static TelvarelActivity openMainScreen() throws Exception {
        startProviders();
        Activity depart = Robolectric.buildActivity(Activity.class).setup().get();
        TelvarelActivity.open(depart);
        Intent intent = Shadows.shadowOf(depart).getNextStartedActivity();
        return Robolectric.buildActivity(TelvarelActivity.class, intent).setup().get();
    }

    /**
     * The connection screen as the splash opens it for a user with no account, once its remote config is fetched:
     * the user types for longer than the fetch takes.
     */
    static ConnectionActivity openConnectionScreen() throws Exception {
        Activity depart = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectionActivity.openClearNavigationStack(depart, ConnectionOrigin.SPLASH);
        return configured(Robolectric.buildActivity(ConnectionActivity.class, Shadows.shadowOf(depart).getNextStartedActivity()).setup().get());
    }

    /** The connection screen once its remote config is fetched. */
    static ConnectionActivity configured(ConnectionActivity connexion) throws InterruptedException {
        attendre(400, () -> connexion.remoteConfigHandler.remoteConfig != null, "the config");
        return connexion;
    }
}
