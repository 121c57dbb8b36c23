/*
 * Drives the position pipeline end to end under Robolectric. Simulated GPS fixes go into the
 * shadow LocationManager and reach Position through the bound position service. From there they
 * show up on Reticule, on the counters dock and in the saved preferences. Setup binds the service
 * before opening the main screen and makes sure the shared Position singleton is running. Teardown
 * resets the shared ModeleCartes dock. Each test reads the singletons' state only after idling the
 * main looper, so that posted callbacks have run.
 */
package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.telvarel.dock.DockState;
import com.telvarel.settings.IntSetting;
import com.telvarel.settings.data.SettingsRepository;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Position jobs: GPS fixes fed through Robolectric's location manager to the bound position service, then to the map. */
@RunWith(RobolectricTestRunner.class)
public class PositionJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocationManager gps;
    /**
     * The main screen opened in setup; its reticle, dock and counter views drive and show each
     * test.
     */
    private TelvarelActivity ecran;

    /** The boot binds the position service; the main screen then starts the positioner on it. */
    @Before
    public void demarrer() throws Exception {
        // Must come before the screen opens, as openMainScreen needs the service's binder already
        // handed over.
        AppHost.bindPositionService();
        gps = app.getSystemService(LocationManager.class);
        ecran = AppHost.openMainScreen();
        // The positioner is the app's single one: a GPS stopped by an earlier screen is started again by the reticle button.
        if (Position.getInstance().isStopped()) ecran.findViewById(R.id.retic).performClick();
        // Runs the click's posted work so that every test starts with the GPS on and nothing
        // pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dock shown is kept by the app's single model: the next screen opens with the scale bar again. */
    @After
    public void arreter() {
        ModeleCartes.getInstance().setDockState(DockState.DOCK_TELVAREL);
    }

    /**
     * Builds a GPS fix with a fixed 8 m accuracy and hands it to the shadow LocationManager as if
     * the GPS had reported it. It then advances the main looper 100 ms so the service's listener
     * and what it posts have run before the caller reads state.
     */
    private Location fix(double lat, double lon, double alt, float vitesse, long temps) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAltitude(alt);
        fix.setAccuracy(8);
        fix.setSpeed(vitesse);
        fix.setTime(temps);
        shadowOf(gps).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return fix;
    }

    /** A fix reaches the positioner through the service, moves the reticle and is kept as the start position. */
    @Test
    public void fixMovesTheReticleAndIsSavedAsLastPosition() {
        fix(45.19, 5.72, 214, 0, System.currentTimeMillis());
        assertEquals(45.19, Position.getInstance().getPosition().getWgs84().getLatitude(), 1e-9);
        assertEquals(45.19, Reticule.getInstance().position.getWgs84().getLatitude(), 1e-9);
        // The latitude is stored as a string, so 45.19 comes back as "45.19".
        assertEquals("45.19", PreferenceManager.getDefaultSharedPreferences(app).getString(Position.POSITION_LAT, null));

        // The reticle button stops the GPS: later fixes are no longer sent.
        ecran.findViewById(R.id.retic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Position.getInstance().isStopped());
        // This fix would move the latitude to 44.0 if it were still delivered; the assertion below
        // shows it was dropped.
        fix(44.0, 5.0, 0, 0, System.currentTimeMillis());
        assertEquals(45.19, Position.getInstance().getPosition().getWgs84().getLatitude(), 1e-9);
    }

    /** The counters dock shows the speed of the last fix, and a tap on it moves to the altitude. */
    @Test
    public void countersDockShowsSpeedThenAltitude() {
        // The dock button, then the counters button, put the counters dock on screen before the
        // fix arrives, since the test then reads R.id.info_compteur.
        ecran.findViewById(R.id.dock).performClick();
        ecran.findViewById(R.id.compteurs).performClick();
        SettingsRepository.set(IntSetting.ALTITUDE_FILTER, 0); // the altitude of the fix, unfiltered
        fix(45.19, 5.72, 214, 10, System.currentTimeMillis());
        TextView compteur = ecran.findViewById(R.id.info_compteur);
        // 10 m/s times 3.6 gives 36 km/h; String.format uses the default locale, so the decimal
        // separator matches the screen's.
        assertEquals(String.format("%.1f km/h", 36.0), compteur.getText().toString());
        // Two taps on the measure frame go from the speed to the altitude counter.
        ecran.findViewById(R.id.cadre_mesure_compteurs).performClick();
        ecran.findViewById(R.id.cadre_mesure_compteurs).performClick();
        assertEquals("Alt. 166 m", compteur.getText().toString()); // 214 m above the ellipsoid, less the geoid's 48 m here
    }

    /** The calibration screen shifts the barometric altitude's correction by 10 and 1 m. */
    @Test
    public void calibrationButtonsShiftTheAltitudeCorrection() {
        // setup() runs create, start and resume, so the buttons are wired before the clicks.
        TelvarelCalibrationActivity calibration = Robolectric.buildActivity(TelvarelCalibrationActivity.class).setup().get();
        // The correction lives on the shared singleton's barometric sensor and is not reset
        // between tests, so the test compares against its value before the clicks.
        double avant = Position.getInstance().capteurBarometrique.getCorrection();
        calibration.findViewById(R.id.correction_plus_10).performClick();
        calibration.findViewById(R.id.correction_moins).performClick();
        // +10 and then -1 give a net +9.
        assertEquals(avant + 9, Position.getInstance().capteurBarometrique.getCorrection(), 1e-9);
        // The screen shows the new correction with no decimals, right-aligned in a 10-character
        // field.
        assertEquals(String.format("%10.0f m", avant + 9), ((TextView) calibration.findViewById(R.id.correction)).getText().toString());
    }
}
