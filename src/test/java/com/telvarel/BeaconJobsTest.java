package com.telvarel;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.telvarel.settings.BooleanSetting;
import com.telvarel.settings.data.SettingsRepository;
import com.telvarel.settings.StringSetting;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The GPS beacon: sharing my position and following another beacon, against beacon servers of the test on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class BeaconJobsTest {

    private HttpServer serveur;
    private final List<String> appels = new CopyOnWriteArrayList<>();
    private TelvarelActivity ecran;
    /** The beacon followed: a new name each run, as the waypoints followed before stay in the app's store */
    private final String ami = "ami" + System.currentTimeMillis();

    private static String plist(String corps) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>" + corps + "</dict></plist>";
    }

    @Before
    public void demarrer() throws Exception {
        serveur = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        serveur.createContext("/", echange -> {
            String uri = echange.getRequestURI().toString();
            appels.add(uri);
            String p = echange.getRequestURI().getPath();
            String corps = p.endsWith("balise_init.php") ? plist("<key>etat</key><integer>1</integer>")
                    : p.endsWith("balise_posi.php") ? plist("<key>etat</key><integer>300</integer>")
                    : p.endsWith("balise_fin.php") ? plist("<key>etat</key><integer>0</integer>")
                    : p.endsWith("suivi_init.php") ? plist("<key>id_rep</key><string>" + Base64.encodeToString(ami.getBytes(UTF_8), Base64.NO_WRAP)
                            + "</string><key>etat</key><integer>1</integer><key>udid</key><string>U-AMI</string><key>top_t</key><false/>")
                    : plist("<key>etat</key><integer>300</integer><key>positions</key><dict><key>U-AMI</key><dict><key>top</key>"
                            + "<date>2026-12-14T10:00:00Z</date><key>lati</key><real>44.75</real><key>long</key><real>5.45</real>"
                            + "<key>alti</key><real>800</real><key>batterie</key><real>0.5</real><key>HS</key><integer>0</integer></dict></dict>");
            byte[] octets = corps.getBytes(UTF_8);
            echange.sendResponseHeaders(200, octets.length);
            try (OutputStream sortie = echange.getResponseBody()) {
                sortie.write(octets);
            }
        });
        serveur.start();
        System.setProperty(Serveurs.PROPRIETE, "http://127.0.0.1:" + serveur.getAddress().getPort());
        ecran = AppHost.openMainScreen();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.19);
        fix.setLongitude(5.72);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        ecran.cont_ign.maj_position(new Geo_loc(fix)); // what the positioner hands on for a fix
    }

    @After
    public void arreter() {
        System.clearProperty(Serveurs.PROPRIETE);
        serveur.stop(0);
    }

    private void attendre(BooleanSupplier condition, String quoi) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(quoi + ": " + appels, condition.getAsBoolean());
    }

    /** N1: the beacon button registers the beacon, which then sends my position; again ends it. */
    @Test
    public void beaconButtonSharesMyPositionUntilStopped() throws Exception {
        SettingsRepository.set(StringSetting.BEACON_ID, "moi");
        ecran.findViewById(R.id.active_balise).performClick();
        attendre(() -> appels.stream().anyMatch(a -> a.contains("balise_posi.php") && a.contains("45.19000%205.72000")), "position sent");
        String init = appels.stream().filter(a -> a.contains("balise")).findFirst().get();
        assertTrue(init, init.startsWith("/balise_init.php?udid=") && init.endsWith("blob=moi%0A"));
        assertTrue(SettingsRepository.get(BooleanSetting.BEACON_ENABLED));
        assertTrue(ecran.findViewById(R.id.active_balise).isActivated());

        ecran.findViewById(R.id.active_balise).performClick();
        attendre(() -> !SettingsRepository.get(BooleanSetting.BEACON_ENABLED), "beacon ended");
        assertTrue(appels.stream().anyMatch(a -> a.contains("balise_fin.php")));
        assertFalse(ecran.findViewById(R.id.active_balise).isActivated());
    }

    /** N2: following a beacon by its id and password adds its waypoint, placed at the position the server sends. */
    @Test
    public void followedBeaconShowsAtItsServerPosition() throws Exception {
        SettingsRepository.set(StringSetting.BEACON_ID, "moi");
        ecran.findViewById(R.id.repere_balise_pos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialogue = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.identifiant) != null).reduce((a, b) -> b).get();
        ((EditText) dialogue.findViewById(R.id.identifiant)).setText(ami);
        ((EditText) dialogue.findViewById(R.id.passwd)).setText("secret");
        dialogue.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Rep_balise suivie = Cont_balises.getInstance().balises_suivies.get(ami);
        attendre(() -> suivie.position.getWgs84().getLatitude() == 44.75, "beacon placed");
        assertEquals(5.45, suivie.position.getWgs84().getLongitude(), 1e-9);
        assertEquals(Rep_balise.ET_ACTIF, suivie.etat);
        assertTrue(ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.tables_groupes.get("REPERES_BALISE").contains(suivie));
        assertTrue(appels.stream().anyMatch(a -> a.startsWith("/suivi_init.php?")));
    }
}
