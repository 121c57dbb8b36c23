/*
 * Walks a fresh install from the launcher intent to the main map, asserting at each hand-over
 * which activity is started next and with what. The test method isolates the network and points
 * the app at the local servers, then demarrer builds each activity in turn. Between steps,
 * attendre plays the system's part: it idles the main looper, sleeps so worker threads can run,
 * and starts the app's own services. It does this through one cached controller per class, so a
 * bind and a start share an instance. The bind intent is remembered so that Robolectric's record
 * of the bind is not taken for a start.
 */
package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.telvarel.connection.home.HomeFragment;
import com.telvarel.connection.presentation.ConnectionActivity;
import com.telvarel.connection.presentation.ConnectionOrigin;
import com.telvarel.premium.IsActivatedUseCase;
import com.telvarel.premium.features.MapSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The program's start, with Robolectric as its host: the application made from the manifest, the
 * launcher activity, the app's own flow to the screen a new user reaches (the connection home),
 * and its Skip to the main map. The stand-in server (stubs/src/test/java, ServeursLocaux) answers
 * on 127.0.0.1, and telvarel.servers points the app's server addresses at it. Here the host does
 * what a phone does and Robolectric leaves out: mounted storage, the manifest's content providers
 * (AppHost), the services that the app binds or starts, and a user who grants the permissions asked for.
 * With -Dtelvarel.start.print=true each screen's activity and visible texts are printed, and a PNG
 * of it written in target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

    /**
     * Read once, when the class loads, from the JVM system property.
     */
    private static final boolean AFFICHER = Boolean.getBoolean("telvarel.start.print");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One controller per service class, so a later start reaches the very instance created for the
     * bind.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * The intent of the position-service bind; attendre compares started services against it to
     * skip the bind's entry.
     */
    private Intent liaison;
    /**
     * Count of printed screens, numbering the output and the PNG names from 1.
     */
    private int ecran;

    @Test
    public void launcherToConnectionHomeThenSkipToMainMap() throws Exception {
        // Saved so the JVM's default proxy selector is restored even when the test fails.
        ProxySelector reseau = ProxySelector.getDefault();
        // Try-with-resources closes the servers before the finally block clears the property and
        // the selector.
        try (ServeursLocaux serveurs = new ServeursLocaux()) {
            // Installed before the app learns the servers' address, so any call to another host
            // already fails.
            horsLigne();
            System.setProperty(Serveurs.PROPRIETE, serveurs.adresse());
            demarrer(serveurs);
        } finally {
            System.clearProperty(Serveurs.PROPRIETE);
            ProxySelector.setDefault(reseau);
        }
    }

    private void demarrer(ServeursLocaux serveurs) throws Exception {
        // TelvarelApplication.onCreate ran whole: it is the instance, its notification channel is there.
        assertSame(app, TelvarelApplication.getInstance());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("IPGN"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        liaison = new Intent(app, ServicePosition.class);
        AppHost.startProviders();
        // The boot binds the position service: the system creates it and hands its binder over.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(liaison,
                new ComponentName(app, ServicePosition.class), service(ServicePosition.class, liaison).get().onBind(liaison));

        // The manifest's launcher entry, resolved by the package manager as a home screen would.
        Intent lanceur = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(TelvarelBootActivity.class.getName(), lanceur.getComponent().getClassName());
        TelvarelBootActivity boot = Robolectric.buildActivity(TelvarelBootActivity.class, lanceur).setup().get();
        afficher(boot);
        // Dialogs are answered and consumed here, because permission requests also sit in the
        // started-activity list that activiteSuivante reads.
        accorderPermissions(boot);

        // A new user: no account on the device, so the splash hands over to the connection home.
        Intent suivant = activiteSuivante("the connection screen");
        assertEquals(ConnectionActivity.class.getName(), suivant.getComponent().getClassName());
        assertEquals(ConnectionOrigin.SPLASH, suivant.getSerializableExtra("ORIGIN"));
        assertTrue(boot.isFinishing());
        // On its way the boot bound the position service and started the cloud one.
        assertTrue(TelvarelApplication.mServicePosition.getBinder().pingBinder());
        assertNotNull(Cloud.getInstance());

        FragmentActivity connexion = Robolectric.buildActivity(ConnectionActivity.class, suivant).setup().get();
        // The Skip button shows only once the navigation host has loaded its first fragment, which
        // may take several looper and worker turns.
        attendre(() -> connexion.findViewById(R.id.homeSkipButton).isShown(), "the Skip button");
        NavHostFragment hote = (NavHostFragment) connexion.getSupportFragmentManager().findFragmentById(R.id.connectionNavHostFragment);
        assertTrue(hote.getChildFragmentManager().getPrimaryNavigationFragment() instanceof HomeFragment);
        afficher(connexion);

        connexion.findViewById(R.id.homeSkipButton).performClick();
        suivant = activiteSuivante("the main screen");
        assertEquals(TelvarelActivity.class.getName(), suivant.getComponent().getClassName());
        assertTrue(connexion.isFinishing());

        TelvarelActivity principale = Robolectric.buildActivity(TelvarelActivity.class, suivant).setup().get();
        // The screen's map view is the very instance that Cont_ign.getInstance() returns.
        assertSame(Cont_ign.getInstance(), principale.findViewById(R.id.carte_view));
        assertTrue(principale.findViewById(R.id.dock).isShown());
        // The licence machinery asked its server, which refused; the map asked for its tiles.
        attendre(() -> serveurs.appels.stream().anyMatch(a -> a.contains("/licence_3.php?") && a.endsWith("-> 403"))
                && serveurs.appels.stream().anyMatch(a -> a.contains("GetTile") && a.endsWith("-> 200")), "licence and tile calls");
        // With the licence refused, this map set stays off.
        assertFalse(IsActivatedUseCase.feature(MapSet.IGN_FRANCE_MAPS));
        afficher(principale);
        if (AFFICHER) serveurs.appels.forEach(a -> System.out.println("stand-in server: " + a));
    }

    /** Fails the calls to any host but this machine, as a phone with no network would. */
    private static void horsLigne() throws IOException {
        // Finds a free loopback port, which leaving the try closes again, so connections to it are
        // refused.
        int ferme;
        try (ServerSocket libre = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ferme = libre.getLocalPort();
        }
        // An HTTP proxy at that closed port: a client that consults the default selector fails on
        // connect instead of reaching the network.
        Proxy nulle = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), ferme));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of("127.0.0.1".equals(uri.getHost()) ? Proxy.NO_PROXY : nulle);
            }

            // Nothing to record; the selector keeps returning the same dead proxy.
            @Override
            public void connectFailed(URI uri, SocketAddress adresse, IOException e) {
            }
        });
    }

    /** A service of the app, created once, as the system keeps one instance per service. */
    private ServiceController<? extends Service> service(Class<?> classe, Intent intent) {
        // asSubclass fails at once if a started component is not a Service; create() runs onCreate
        // only when the class is first seen.
        return services.computeIfAbsent(classe, c -> Robolectric.buildService(c.asSubclass(Service.class), intent).create());
    }

    /** The user answers each permission dialog by granting what it asks for. */
    private void accorderPermissions(Activity activite) {
        ShadowActivity ombre = shadowOf(activite);
        // Loops until no request is pending, since handling one result can lead the activity to
        // ask for more.
        for (ShadowActivity.IntentForResult demande = ombre.getNextStartedActivityForResult(); demande != null;
                demande = ombre.getNextStartedActivityForResult()) {
            ombre.getNextStartedActivity(); // the same dialog, in the list of started activities
            // The same names go back in the result under the same extra, so the activity's
            // permission callback can match them.
            String[] noms = demande.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            shadowOf(app).grantPermissions(noms);
            ombre.receiveResult(demande.intent, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", noms)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[noms.length])); // all GRANTED (0)
            // Lets the activity handle the result, and perhaps ask for the next permission, before
            // the loop looks again.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The next activity that the app starts, once the looper, the worker threads and the services have run. */
    private Intent activiteSuivante(String quoi) throws InterruptedException {
        // A one-cell array lets the lambda hand the intent out.
        Intent[] demarree = new Intent[1];
        // Each poll consumes one started activity, so the first activity started since the last
        // read is returned.
        attendre(() -> (demarree[0] = shadowOf(app).getNextStartedActivity()) != null, quoi);
        return demarree[0];
    }

    /**
     * Runs the main looper, the app's worker threads and the services that the app starts (the
     * system's part) until the condition holds; fails after 20 s.
     */
    private void attendre(BooleanSupplier condition, String quoi) throws InterruptedException {
        // 200 rounds, each of 100 ms of looper time and 100 ms of real sleep, which makes about 20
        // s of each.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Drains every pending start before the condition is checked, as a service's start may
            // be what the condition waits on.
            for (Intent lance; (lance = shadowOf(app).getNextStartedService()) != null; ) {
                // Robolectric lists the binds among the started services; a bind is no start.
                if (lance.getComponent().getPackageName().equals(app.getPackageName()) && !lance.filterEquals(liaison)) {
                    // The start id grows with the round, starting at 1 in the first.
                    service(classe(lance), lance).startCommand(0, i + 1);
                }
            }
            if (condition.getAsBoolean()) return;
            Thread.sleep(100);
        }
        throw new AssertionError("not reached: " + quoi);
    }

    private static Class<?> classe(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A component missing from the class path means a broken setup, so it is reported
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** With telvarel.start.print: the screen's activity, its visible texts and, with native graphics, its PNG. */
    private void afficher(Activity activite) throws IOException {
        if (!AFFICHER) return;
        View racine = activite.getWindow().getDecorView();
        List<String> textes = new ArrayList<>();
        textesVisibles(racine, textes);
        // Incremented only when printing, so numbers follow the printed screens.
        ecran++;
        System.out.println("=== screen " + ecran + ": " + activite.getClass().getName());
        textes.forEach(t -> System.out.println("    " + t));
        File png = new File("target/start", ecran + "-" + activite.getClass().getSimpleName() + ".png");
        try {
            // A window never laid out has zero size, which createBitmap rejects. The catch below
            // turns that, and any native graphics failure, into a printed note instead of a failed
            // test.
            Bitmap image = Bitmap.createBitmap(racine.getWidth(), racine.getHeight(), Bitmap.Config.ARGB_8888);
            racine.draw(new Canvas(image));
            png.getParentFile().mkdirs();
            try (OutputStream sortie = new FileOutputStream(png)) {
                image.compress(Bitmap.CompressFormat.PNG, 100, sortie);
            }
            System.out.println("    (PNG: " + png + ")");
        } catch (Throwable e) {
            System.out.println("    (no PNG: Robolectric's native graphics do not run here: " + e + ")");
        }
    }

    private static void textesVisibles(View vue, List<String> textes) {
        // A hidden view hides its whole subtree, so the walk stops there.
        if (!vue.isShown()) return;
        if (vue instanceof TextView && ((TextView) vue).getText().length() > 0) {
            // Newlines are flattened so each text prints on one indented line.
            textes.add(((TextView) vue).getText().toString().replace('\n', ' '));
        }
        if (vue instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vue).getChildCount(); i++) textesVisibles(((ViewGroup) vue).getChildAt(i), textes);
        }
    }
}
