/*
 * Gives the Robolectric tests the parts of a device's life that the framework skips, and the small
 * waits and lookups they share. Tests start the manifest's providers with startProviders, open
 * screens with openMainScreen or openConnectionScreen, then poll with attendre, which cliquer,
 * saisir and configured build on. Every wait advances the main looper's clock in 100 ms steps.
 * bindPositionService and gps drive the location side; ligne and pixels inspect lists and drawn
 * screens. FinDeLApp drains the app's executors when Robolectric ends each test's app.
 */
package com.telvarel;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvarel.connection.presentation.ConnectionActivity;
import com.telvarel.connection.presentation.ConnectionOrigin;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * What the device does for the app that Robolectric leaves out: the manifest's content providers start with the
 * app, and the app's work ends with it.
 */
final class AppHost {

    /**
     * Robolectric ends each test's app (Application.onTerminate) but neither the app's threads, which are static and
     * serve every test of the class, nor the animations that its clock, standing still, never ends: what they still
     * ran would post to the main looper after Robolectric has cleared it, and run in the next test's setup, before
     * its app exists. This shadow (robolectric.properties) ends that work with the app, as the end of its process
     * does on a phone: the clock runs on, the pools drop their waiting and repeated tasks, and the running ones end.
     */
    @Implements(Application.class)
    public static class FinDeLApp extends ShadowApplication {
        @Implementation
        protected void onTerminate() throws InterruptedException {
            // The app's two static pools and AsyncTask's shared executor. The cast is needed
            // because THREAD_POOL_EXECUTOR is declared as a plain Executor.
            List<ThreadPoolExecutor> pools = List.of(ModeleCartes.threadPool, PoiListActivity.threadPool,
                    (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR);
            // Stops as soon as nothing works, or after 1000 rounds. Each round moves the clock 100
            // ms and sleeps 10 ms, so at most 100 s of clock pass. Work still running after the
            // last round is left as it is.
            for (int i = 0; i < 1000 && auTravail(pools); i++) {
                for (ThreadPoolExecutor pool : pools) {
                    pool.getQueue().forEach(tache -> {
                        // cancel(false) drops queued futures without interrupting running ones,
                        // and purge then removes the cancelled entries. Queued tasks that are not
                        // futures stay in the queue.
                        if (tache instanceof Future) ((Future<?>) tache).cancel(false);
                    });
                    pool.purge();
                }
                // Moving the clock lets delayed tasks and animations that wait on it come due and
                // end.
                ShadowSystemClock.advanceBy(Duration.ofMillis(100));
                Thread.sleep(10);
            }
        }

        /** Whether the app's pools hold work, or a worker of its other executors (HTTP, coroutines...) runs. */
        private static boolean auTravail(List<ThreadPoolExecutor> pools) {
            // Only RUNNABLE threads count, so idle workers waiting for tasks do not keep the loop
            // going. The names match the JDK's default thread factory, AsyncTask, the coroutine
            // Default dispatcher and OkHttp.
            return pools.stream().anyMatch(p -> p.getActiveCount() > 0 || !p.getQueue().isEmpty())
                    || Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getState() == Thread.State.RUNNABLE
                            && t.getName().matches("pool-.*|AsyncTask #.*|DefaultDispatcher-worker-.*|OkHttp .*"));
        }
    }

    private AppHost() {}

    /**
     * Mounts the shared storage, then starts the content providers that the manifest declares (Firebase's,
     * androidx.startup's, Facebook's...). The app's folders are static (TileCache) and stay in the storage of the
     * class's first app: the shared storage is kept there, as a phone keeps it from one start of the app to the
     * next, so that the file provider serves them.
     */
    @SuppressWarnings("unchecked")
    static void startProviders() throws Exception {
        // Set only once TileCache has a root dir, that is from the class's second app onward.
        if (TileCache.getTelvarelRootDir() != null) ShadowEnvironment.setExternalStorageDirectory(TileCache.getTelvarelRootDir().toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo p : providers) {
            // FileProvider is skipped; every other declared provider is created and attached under
            // its own authority.
            if (!p.name.equals("androidx.core.content.FileProvider")) {
                Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(p.name), p.authority);
            }
        }
    }

    /** Runs the main looper until the condition holds, at most the given number of 150 ms rounds. */
    static void attendre(int fois, BooleanSupplier condition, String quoi) throws InterruptedException {
        for (int i = 0; i < fois; i++) {
            // Each round runs the main looper for 100 ms of its clock, checks the condition, then
            // sleeps 50 ms of real time for background threads. The check comes after idling, so
            // one round always runs first. 400 rounds are 40 s of looper clock.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        // The failure names what was waited for.
        throw new AssertionError("not reached: " + quoi);
    }

    /** The screen that the given one started last, of the given class, set up. */
    static <T extends Activity> T suivante(Activity depuis, Class<T> classe) {
        Intent intent = Shadows.shadowOf(depuis).getNextStartedActivity();
        // The next start must exist and name the class, or the test fails.
        if (!classe.getName().equals(intent.getComponent().getClassName())) throw new AssertionError("started: " + intent);
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    /** The row of a list that shows the given text, laid out as the list shows it. */
    static View ligne(ListView liste, String texte, int idTexte) {
        for (int i = 0; i < liste.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build each row fresh. The first row whose text
            // starts with the given text wins.
            View v = liste.getAdapter().getView(i, null, liste);
            if (((TextView) v.findViewById(idTexte)).getText().toString().startsWith(texte)) return v;
        }
        throw new AssertionError(texte + " absent de la liste");
    }

    /** The screen drawn as a phone draws it, from its root view (native graphics): the view's pixels of the colour. */
    static int pixels(Activity ecran, View vue, int couleur) {
        View racine = ecran.getWindow().getDecorView();
        // The whole decor view is drawn into an ARGB_8888 bitmap the size of the window.
        Bitmap image = Bitmap.createBitmap(racine.getWidth(), racine.getHeight(), Bitmap.Config.ARGB_8888);
        racine.draw(new Canvas(image));
        int[] xy = new int[2];
        vue.getLocationInWindow(xy);
        int n = 0;
        // The view's box is clipped to the image, so a view at x = -5 and 20 px wide is counted
        // over x = 0 to 14. Pixels count only on exact ARGB equality.
        for (int x = Math.max(xy[0], 0); x < Math.min(xy[0] + vue.getWidth(), image.getWidth()); x++)
            for (int y = Math.max(xy[1], 0); y < Math.min(xy[1] + vue.getHeight(), image.getHeight()); y++)
                if (image.getPixel(x, y) == couleur) n++;
        return n;
    }

    /** Clicks the view once it shows. */
    static void cliquer(Activity ecran, int id) throws InterruptedException {
        // isShown needs the view and all its parents to be visible and attached, not merely
        // present.
        attendre(400, () -> ecran.findViewById(id) != null && ecran.findViewById(id).isShown(), "view " + id);
        ecran.findViewById(id).performClick();
    }

    /** Types the text in the field once it shows. */
    static void saisir(Activity ecran, int id, String texte) throws InterruptedException {
        attendre(400, () -> ecran.findViewById(id) != null && ecran.findViewById(id).isShown(), "field " + id);
        ((EditText) ecran.findViewById(id)).setText(texte);
    }

    /** The boot binds the position service, GPS on and allowed: the system creates the service and hands its binder over. */
    static void bindPositionService() {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted and GPS enabled before the bind, so the service starts as on a
        // phone where both are allowed.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Shadows.shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Intent liaison = new Intent(app, ServicePosition.class);
        // The service is created here, and its binder is registered for this intent, so the app's
        // bindService gets it.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(liaison, new ComponentName(app, ServicePosition.class),
                Robolectric.buildService(ServicePosition.class, liaison).create().get().onBind(liaison));
        TelvarelApplication.getInstance().doBindServicePosition(false);
        // Idling delivers the connection callback that the bind posted.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The GPS gives a fix at the place, 8 m accurate, now: the system hands it to the location listeners. */
    static void gps(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(8);
        // The fix is stamped with the current wall-clock time.
        fix.setTime(System.currentTimeMillis());
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    /** Opens the main screen the way the app does, from another screen, through TelvarelActivity.open. */
    static TelvarelActivity openMainScreen() throws Exception {
        // Providers start here too, so a test can open the main screen without its own setup call.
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
    static ConnectionActivity openConnectionScreen() throws InterruptedException {
        Activity depart = Robolectric.buildActivity(Activity.class).setup().get();
        // Opened with the SPLASH origin and a cleared navigation stack; the intent is taken from
        // the bare activity's shadow.
        ConnectionActivity.openClearNavigationStack(depart, ConnectionOrigin.SPLASH);
        return configured(Robolectric.buildActivity(ConnectionActivity.class, Shadows.shadowOf(depart).getNextStartedActivity()).setup().get());
    }

    /** The connection screen once its remote config is fetched. */
    static ConnectionActivity configured(ConnectionActivity connexion) throws InterruptedException {
        // Polls until the handler's remoteConfig is non-null.
        attendre(400, () -> connexion.remoteConfigHandler.remoteConfig != null, "the config");
        return connexion;
    }
}
