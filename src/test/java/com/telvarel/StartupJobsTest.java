/*
 * Runs the app's startup jobs under Robolectric, one per test: the remote config fetch, the Play
 * update decision, the stored device id, the crash handler's trace file, the move of old public
 * folders, tagged notifications, the desktop protocol service tied to the hotspot, and the charger
 * and wake-up alarm. Tests that open the main screen through AppHost then step the main looper by
 * hand, often in bounded loops of a 50 ms idle plus a 10 ms real sleep, because part of the work
 * ends on background threads and only posts its result back. Some tests set private fields by
 * reflection to recreate a fresh process or an early start.
 */
package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.view.WindowManager;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.telvarel.inappupdate.ShouldUpdate;
import com.telvarel.remoteconfig.RemoteConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Startup jobs: remote config, device id, crash trace, update rule, notifications, network and
 * screen/power handling. The launcher, the permissions and the application start run in ProgramStart.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

    /**
     * The Robolectric application, used for system services and for the shadow's record of started
     * activities and services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mainScreenFetchesTheRemoteConfig() throws Exception {
        TelvarelActivity ecran = AppHost.openMainScreen();
        // Idling runs the callbacks posted while the screen opened, so the config is read after
        // its fetch has been handled.
        shadowOf(Looper.getMainLooper()).idle();
        // No value on the (stand-in) server: the config holds Firebase's defaults, so no update is asked for.
        assertEquals(0L, ecran.remoteConfigHandler.getRemoteConfig().getImmediateMinimumVersion());
    }

    @Test
    public void updateOnlyWhenTheRemoteMinimumIsAboveThisVersion() {
        FakeAppUpdateManager play = new FakeAppUpdateManager(app);
        // The fake manager reports version 320 available, with only the flexible update type
        // allowed.
        play.setUpdateAvailable(320, AppUpdateType.FLEXIBLE);
        // The result is read directly, with no listener attached.
        AppUpdateInfo info = play.getAppUpdateInfo().getResult();
        ShouldUpdate regle = new ShouldUpdate();
        // With the same Play info, a second argument of 320 asks for a flexible update and 319
        // does not, so the rule's boundary falls between these two values.
        assertEquals(ShouldUpdate.UpdateDecision.PERFORM_FLEXIBLE, regle.invoke(new RemoteConfig(0, 320, 0, "", false), info));
        assertEquals(ShouldUpdate.UpdateDecision.DO_NOTHING, regle.invoke(new RemoteConfig(0, 319, 0, "", false), info));
        // Immediate asked for, but Play allows only a flexible update.
        assertEquals(ShouldUpdate.UpdateDecision.DO_NOTHING, regle.invoke(new RemoteConfig(400, 0, 0, "", false), info));
    }

    @Test
    public void deviceIdIsMadeOnceAndKeptInThePreferences() {
        // The first sync stores the id under PREF_KEY in the default preferences, where it is read
        // back raw and compared with getTelvarelUDID.
        assertTrue(OpenUDID.syncContext());
        String iuid = PreferenceManager.getDefaultSharedPreferences(app).getString(OpenUDID.PREF_KEY, null);
        assertEquals(OpenUDID.getTelvarelUDID(), iuid);
        // A second sync also returns true and leaves the stored value unchanged, so the id is read
        // back rather than made anew.
        assertTrue(OpenUDID.syncContext());
        assertEquals(iuid, PreferenceManager.getDefaultSharedPreferences(app).getString(OpenUDID.PREF_KEY, null));
    }

    @Test
    public void uncaughtCrashLeavesItsStackTraceFileThenGoesOnToTheSystem() throws Exception {
        // Providers are started and the ModeleCartes singleton is built before the crash, as at an
        // app start.
        AppHost.startProviders();
        ModeleCartes.getInstance();
        // The real default handler is saved and replaced by one that only records what it is
        // passed, so the handler under test can forward the crash without ending the test process.
        Thread.UncaughtExceptionHandler systeme = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> transmises = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> transmises.add(e));
        try {
            // The handler that ModeleCartes installs, here in front of a system handler that kills nothing.
            new CustomExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("panne de test"));
        } finally {
            // Restored in finally so later tests in the same JVM get the real handler back even if
            // the call throws.
            Thread.setDefaultUncaughtExceptionHandler(systeme);
        }
        // The trace sits in a Traces folder beside the tile cache's folder, reached through ..
        // from the cache path.
        File trace = new File(TileCache.getInstance().getCachePath() + "/../Traces/stacktrace");
        assertTrue(new String(Files.readAllBytes(trace.toPath()), StandardCharsets.UTF_8).contains("panne de test"));
        // Exactly one throwable reached the replaced default handler: the crash was written, then
        // forwarded once.
        assertEquals(1, transmises.size());
    }

    @Test
    public void oldPublicFoldersLeftOpenTheMigrationWhichCopiesThem() throws Exception {
        // External storage is reported mounted so the old public folder can be reached.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A GPX file is written under the old folder's Traces subfolder; its bytes are compared
        // after the copy.
        File ancienne = new File(TileCache.getTelvarelOldDir(), "Traces/randonnee.gpx");
        ancienne.getParentFile().mkdirs();
        Files.write(ancienne.toPath(), "<gpx/>".getBytes(StandardCharsets.UTF_8));
        new File(app.getExternalFilesDirs(null)[0], TileCache.TELVAREL_DIR).mkdirs(); // the new folder already there
        // A process start: the storage folders are looked at again.
        Field cache = TileCache.class.getDeclaredField("cache");
        cache.setAccessible(true);
        // Field.set takes a null target because the field is static; the next use of TileCache
        // then builds its cache again and looks at the folders made above.
        cache.set(null, null);

        TelvarelActivity principale = AppHost.openMainScreen();
        Intent migration = null;
        // The migration screen is started from work that ends off the main thread, so up to 100
        // rounds idle the looper, sleep, and drain every started intent, keeping the one aimed at
        // MigrationActivity.
        for (int i = 0; i < 100 && migration == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            for (Intent lancee; (lancee = shadowOf(principale).getNextStartedActivity()) != null; ) {
                if (lancee.getComponent().getClassName().equals(MigrationActivity.class.getName())) migration = lancee;
            }
        }
        assertNotNull("the main screen has the store open the migration", migration);
        // The migration activity is built and set up with the very intent the main screen sent;
        // its copy is then polled for up to 100 rounds.
        Robolectric.buildActivity(MigrationActivity.class, migration).setup();
        File copiee = new File(TileCache.getTelvarelDir(), "Traces/randonnee.gpx");
        for (int i = 0; i < 100 && !copiee.exists(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // The new location holds the same bytes as the old file.
        assertEquals("<gpx/>", new String(Files.readAllBytes(copiee.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void notificationPerOriginOpensTheMainScreenAndIsDeleted() {
        // The first argument is the tag: the manager reports it on the notification, and
        // deleteNotification removes by it.
        TelvarelApplication.addNotification("licence", R.drawable.icon, "Licence iPGN", "fin de la période d'essai");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        StatusBarNotification[] actives = notifications.getActiveNotifications();
        assertEquals(1, actives.length);
        assertEquals("licence", actives[0].getTag());
        // The intent saved in the content PendingIntent shows where a tap leads.
        Intent tap = shadowOf(actives[0].getNotification().contentIntent).getSavedIntent();
        assertEquals(TelvarelActivity.class.getName(), tap.getComponent().getClassName());
        TelvarelApplication.deleteNotification("licence");
        // Deleting by the same tag leaves no active notification.
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void hotspotBeforeTheStoreIsLoadedStartsTheDesktopProtocolOnceLoadedAndStopsIt() throws Exception {
        AppHost.openMainScreen();
        Mag_reperes_traces_file magasin = (Mag_reperes_traces_file) ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
        // The restore is first let finish, so setting the flag back to false below is the last
        // write to it.
        attendreLeMagasin(magasin);
        // As at start: the store not loaded yet when the hotspot comes up.
        Field chargee = Mag_reperes_traces_file.class.getDeclaredField("restaurationFaite");
        chargee.setAccessible(true);
        chargee.set(magasin, false);
        // Earlier service starts are cleared so protocoleDemarre only sees starts caused by the
        // broadcasts below.
        shadowOf(app).clearStartedServices();
        // With the store flagged not loaded, the broadcast with state 13 starts nothing yet.
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(protocoleDemarre());

        // A reload request to the store's messenger runs the restore again; once it ends, the
        // hotspot state already received starts ServiceProtocoleTelvarel, polled for up to 100
        // rounds.
        magasin.mMessenger.send(Message.obtain(null, Mag_reperes_traces_file.REQUETE_RECHARGER_MODELE, 0, 0));
        for (int i = 0; i < 100 && !protocoleDemarre(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(protocoleDemarre());
        // The broadcast with state 11 then stops the same service, read as the next stopped
        // service the shadow recorded.
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 11));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ServiceProtocoleTelvarel.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * True when any service start the shadow application recorded since the last clear targets
     * ServiceProtocoleTelvarel.
     */
    private boolean protocoleDemarre() {
        return shadowOf(app).getAllStartedServices().stream()
                .anyMatch(i -> i.getComponent().getClassName().equals(ServiceProtocoleTelvarel.class.getName()));
    }

    /**
     * Waits up to 200 rounds of 50 ms of looper time and 10 ms of real sleep for the store's
     * restore, then fails if it never finished.
     */
    private static void attendreLeMagasin(Mag_reperes_traces_file magasin) throws InterruptedException {
        for (int i = 0; i < 200 && !magasin.isRestaurationFaite(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(magasin.isRestaurationFaite());
    }

    @Test
    public void chargerKeepsTheScreenOnAndTheWakeUpAlarmIsSet() throws Exception {
        TelvarelActivity ecran = AppHost.openMainScreen();
        // FLAG_KEEP_SCREEN_ON is set on the screen's window on power connected and cleared on
        // power disconnected, each once the looper has delivered the broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((ecran.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse((ecran.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // setAlarm(60000) schedules an alarm whose PendingIntent carries the IPH_WAKEUP action,
        // read back from the next scheduled alarm.
        ecran.getAlarmReceiver().setAlarm(60000);
        AlarmManager alarmes = app.getSystemService(AlarmManager.class);
        assertEquals("IPH_WAKEUP", shadowOf(shadowOf(alarmes).getNextScheduledAlarm().operation).getSavedIntent().getAction());
    }
}
