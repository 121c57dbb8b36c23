/*
 * Drives the beacon feature end to end through the main screen's buttons and dialogs.
 * ServeursLocaux answers the beacon server calls and records each one as a text line in appels.
 * Before each test, demarrer points Serveurs at the local servers, opens the main screen, feeds it
 * a GPS fix and stores the beacon id and password. After each test, arreter ends any beacon still
 * running before the servers close. The tests combine partager (sharing my position) and suivre
 * (following a beacon by id and password), then check the recorded calls, the followed beacons,
 * the waypoint store and the beacon setting.
 */
package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.Headers;
import com.telvarel.settings.BooleanSetting;
import com.telvarel.settings.data.SettingsRepository;
import com.telvarel.settings.StringSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The GPS beacon: sharing my position and following a beacon, against the beacon servers of ServeursLocaux. */
@RunWith(RobolectricTestRunner.class)
public class BeaconJobsTest {

    /**
     * Its appels list holds every request the app made, searched by prefix in appel. Calls built
     * in the test can be handed straight to balises.repondre to register and move another udid's
     * beacon.
     */
    private ServeursLocaux serveurs;
    private TelvarelActivity ecran;
    /** My beacon's id: a new one each run, as the beacons followed stay in the process's waypoint store */
    private final String id = "moi" + System.currentTimeMillis();

    @Before
    public void demarrer() throws Exception {
        serveurs = new ServeursLocaux();
        // Points Serveurs at this test's local servers; arreter clears the property again.
        System.setProperty(Serveurs.PROPRIETE, serveurs.adresse());
        ecran = AppHost.openMainScreen();
        // A fix at 45.19, 5.72 with 8 m accuracy, timed now. The position calls are expected to
        // carry exactly these coordinates, and a followed beacon of mine is expected back at them.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.19);
        fix.setLongitude(5.72);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        ecran.cont_ign.maj_position(new Geo_loc(fix)); // what the positioner hands on for a fix
        // Stored before any click: the beacon button sends this id and password, seen in the init
        // call as blob=id%0Asecret.
        SettingsRepository.set(StringSetting.BEACON_ID, id);
        SettingsRepository.set(StringSetting.BEACON_PASSWORD, "secret");
    }

    /** A beacon still shared is ended, as BaliseGPS keeps it for the process. */
    @After
    public void arreter() throws Exception {
        // Only when a beacon is still held: a click on the button otherwise starts sharing, as
        // partager shows.
        if (BaliseGPS.getBalise() != null) {
            ecran.findViewById(R.id.active_balise).performClick();
            // Polls until the beacon is dropped, so its end happens before the servers close
            // below.
            AppHost.attendre(100, () -> BaliseGPS.getBalise() == null, "beacon ended");
        }
        System.clearProperty(Serveurs.PROPRIETE);
        serveurs.close();
    }

    /**
     * Calls are recorded as method, path and query followed by " -> " and the status, as the init
     * check in the first test spells out.
     */
    private boolean appel(String debut) {
        return serveurs.appels.stream().anyMatch(a -> a.startsWith(debut));
    }

    /** Shares my position: the beacon button registers the beacon, which then sends my position. */
    private void partager() throws InterruptedException {
        ecran.findViewById(R.id.active_balise).performClick();
        // Returns only once a position call is recorded, so callers can rely on my position being
        // on the server already.
        AppHost.attendre(100, () -> appel("GET /balise_posi.php?"), "position sent");
    }

    /** Follows my beacon, by its id and the password given. */
    private Rep_balise suivre(String passe) {
        return suivre(id, passe);
    }

    /** Follows a beacon from the waypoint dock's beacon button, by the id and the password given. */
    private Rep_balise suivre(String identifiant, String passe) {
        ecran.findViewById(R.id.repere_balise_pos).performClick();
        // Runs the main looper so the dialog opened by the click is shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Other dialogs may be showing too; the last one holding an identifiant field is taken as
        // the follow dialog.
        AlertDialog dialogue = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.identifiant) != null).reduce((a, b) -> b).get();
        ((EditText) dialogue.findViewById(R.id.identifiant)).setText(identifiant);
        ((EditText) dialogue.findViewById(R.id.passwd)).setText(passe);
        dialogue.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's handler add the beacon before Cont_balises is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The map is keyed by the id typed, so this is the Rep_balise object whose position and
        // state the tests then poll.
        return Cont_balises.getInstance().balises_suivies.get(identifiant);
    }

    /** The beacon button registers the beacon by its id and password, which then sends my position; again ends it. */
    @Test
    public void beaconButtonSharesMyPositionUntilStopped() throws Exception {
        partager();
        // The init call carries the device UDID, lang=en and the id and password joined by an
        // encoded newline (%0A); " -> 200" shows the server accepted it.
        assertTrue(serveurs.appels.toString(), appel("GET /balise_init.php?udid=" + OpenUDID.getTelvarelUDID() + "&lang=en&blob=" + id + "%0Asecret -> 200"));
        // Latitude and longitude go with five decimals each, separated by an encoded space.
        assertTrue(serveurs.appels.stream().anyMatch(a -> a.contains("balise_posi.php") && a.contains("45.19000%205.72000")));
        assertTrue(SettingsRepository.get(BooleanSetting.BEACON_ENABLED));
        assertTrue(ecran.findViewById(R.id.active_balise).isActivated());

        // A second click ends the beacon: the setting turns off, an end call is made and the
        // button is no longer activated.
        ecran.findViewById(R.id.active_balise).performClick();
        AppHost.attendre(100, () -> !SettingsRepository.get(BooleanSetting.BEACON_ENABLED), "beacon ended");
        assertTrue(appel("GET /balise_fin.php?"));
        assertFalse(ecran.findViewById(R.id.active_balise).isActivated());
    }

    /** Following the beacon that the beacon button shares, by its id and password, adds its waypoint at the position it sent. */
    @Test
    public void followedBeaconShowsAtThePositionItShares() throws Exception {
        partager();
        Rep_balise suivie = suivre("secret");
        // Exact equality on the polled latitude: the value read back is expected to be the very
        // number that was sent.
        AppHost.attendre(100, () -> suivie.position.getWgs84().getLatitude() == 45.19, "beacon placed");
        assertEquals(5.72, suivie.position.getWgs84().getLongitude(), 1e-9);
        assertEquals(Rep_balise.ET_ACTIF, suivie.etat);
        assertEquals(OpenUDID.getTelvarelUDID(), suivie.UDID);
        // The followed beacon is also a waypoint of the map's trace layer, in the REPERES_BALISE
        // group.
        assertTrue(ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.tables_groupes.get("REPERES_BALISE").contains(suivie));
    }

    /** Following two beacons, another device's and mine: each shows at the latest position it shares. */
    @Test
    public void twoFollowedBeaconsShowAtTheirLatestPositions() throws Exception {
        // suite is the rest of each position blob after latitude and longitude: 900, the current
        // time in seconds and 0.50, each preceded by an encoded space.
        String autre = "autre" + System.currentTimeMillis(), suite = "%20900%20" + System.currentTimeMillis() / 1000 + "%200.50";
        // Registers another udid's beacon on the server with password passe, so it can be followed
        // without a second device.
        serveurs.balises.repondre(new ServeursLocaux.Appel("GET", "/balise_init.php", "udid=AUTRE&lang=fr&blob=" + autre + "%0Apasse", new Headers(), new byte[0]));
        serveurs.balises.repondre(new ServeursLocaux.Appel("GET", "/balise_posi.php", "udid=AUTRE&lang=fr&blob=44.50000%206.10000" + suite, new Headers(), new byte[0]));
        Rep_balise suivie = suivre(autre, "passe");
        AppHost.attendre(100, () -> suivie.position.getWgs84().getLatitude() == 44.5, "other beacon placed");

        // A newer position for the other beacon, sent before mine is shared; the final wait then
        // needs each followed beacon at its own latest position.
        serveurs.balises.repondre(new ServeursLocaux.Appel("GET", "/balise_posi.php", "udid=AUTRE&lang=fr&blob=44.60000%206.20000" + suite, new Headers(), new byte[0]));
        partager();
        Rep_balise mienne = suivre("secret");
        AppHost.attendre(100, () -> mienne.position.getWgs84().getLatitude() == 45.19 && suivie.position.getWgs84().getLatitude() == 44.6,
                "both beacons placed");
    }

    /** Following with a wrong password: the server sends no position, and the app asks what to do with the beacon; erased, it goes. */
    @Test
    public void wrongPasswordPlacesNothingAndAsksWhatToDoWithTheBeacon() throws Exception {
        partager();
        // faux differs from the secret set in demarrer, so the password check fails.
        Rep_balise suivie = suivre("faux");
        AppHost.attendre(100, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("mot de passe faux"), "question asked");
        // The state stays ET_INCONNU and no suivi_posis call is recorded, so no position was ever
        // fetched for this beacon.
        assertEquals(Rep_balise.ET_INCONNU, suivie.etat);
        assertFalse(appel("GET /suivi_posis.php?"));

        // The neutral button erases the beacon; after idling, it is gone from the REPERES_BALISE
        // group.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.tables_groupes.get("REPERES_BALISE").contains(suivie));
    }

    /** The beacon server's message goes to the status bar, and its tap opens the map; here another device holds my id. */
    @Test
    public void beaconServerMessageShowsInTheStatusBar() throws Exception {
        // Another udid registers my id first with a different password, so my own init is refused.
        serveurs.balises.repondre(new ServeursLocaux.Appel("GET", "/balise_init.php", "udid=AUTRE&lang=fr&blob=" + id + "%0Aautre", new Headers(), new byte[0]));
        ecran.findViewById(R.id.active_balise).performClick();
        // Both must clear: the refusal turns the setting back off as well as dropping the beacon.
        AppHost.attendre(100, () -> !SettingsRepository.get(BooleanSetting.BEACON_ENABLED) && BaliseGPS.getBalise() == null, "beacon refused");

        // Posted under tag balise and id 42; its text names my id and tapping it starts
        // TelvarelActivity.
        Notification notification = shadowOf(ecran.getSystemService(NotificationManager.class)).getNotification("balise", 42);
        assertEquals(ecran.getString(R.string.service_balise), shadowOf(notification).getContentTitle().toString());
        assertTrue(shadowOf(notification).getContentText().toString().contains(id));
        assertEquals(TelvarelActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertFalse(ecran.findViewById(R.id.active_balise).isActivated());
    }
}
