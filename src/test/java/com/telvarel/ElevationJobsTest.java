/*
 * Runs two user flows whose altitudes come from the elevation service of a local ServeursLocaux,
 * whose address the app reads from the system property Serveurs.PROPRIETE. The first flow adds a
 * pressure sensor, starts positioning, picks the barometer in the settings and checks the
 * correction the calibration screen shows; the second saves a track, walks the track screens to
 * its details and consolidates its altitudes. AppHost opens the main screen, sends GPS fixes,
 * polls for conditions and counts pixels; Position and ModeleCartes are the app's single
 * instances, so state carries from screen to screen.
 */
package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.telvarel.settings.IntSetting;
import com.telvarel.settings.presentation.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Jobs that take the terrain's altitude from the Géoplateforme's elevation service (ServeursLocaux): the barometer's calibration, the track's profile. */
@RunWith(RobolectricTestRunner.class)
public class ElevationJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * One stand-in server for the class's tests: the app, as in one process, keeps the elevation
     * repository, with the server address of its start, in a static.
     */
    private static ServeursLocaux serveurs;

    @Before
    public void servir() throws Exception {
        // Created once, on the first test of the class, and kept for the later ones.
        if (serveurs == null) serveurs = new ServeursLocaux();
        // Set before each test, since the @After method clears it.
        System.setProperty(Serveurs.PROPRIETE, serveurs.adresse());
    }

    @After
    public void arreter() {
        // Cleared so that test classes run after this one do not reach this server.
        System.clearProperty(Serveurs.PROPRIETE);
    }

    /** With the barometer chosen in "GPS et balise", the first pressure reading calibrates the altitude on the terrain's. */
    @Test
    public void barometerIsCalibratedOnTheTerrainAltitudeOfThePosition() throws Exception {
        // The phone has a pressure sensor and a GPS; the boot binds the position service.
        SensorManager capteurs = app.getSystemService(SensorManager.class);
        Sensor barometre = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(capteurs).addSensor(barometre);
        AppHost.bindPositionService();
        TelvarelActivity principale = AppHost.openMainScreen();
        // The positioner is the app's single one: the reticle button starts it anew, with the barometer.
        if (!Position.getInstance().isStopped()) principale.findViewById(R.id.retic).performClick();
        principale.findViewById(R.id.retic).performClick();
        AppHost.gps(45.0, 5.5); // a node of the elevation grid, at 1200 m
        // Runs the main looper's pending work so the GPS fix is handled before the settings open.
        shadowOf(Looper.getMainLooper()).idle();

        principale.findViewById(R.id.info).performClick();
        // The info button starts the settings screen; it is built from the intent the main screen
        // started.
        SettingsActivity reglages = Robolectric.buildActivity(SettingsActivity.class, shadowOf(principale).getNextStartedActivity()).setup().get();
        PreferenceFragmentCompat liste = (PreferenceFragmentCompat) reglages.getSupportFragmentManager().findFragmentById(R.id.settings);
        liste.onPreferenceTreeClick(liste.getPreferenceScreen().getPreference(2)); // GPS et balise
        // Lets the fragment change commit, so the fragment looked up next is the "GPS et balise"
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat gpsEtBalise = (PreferenceFragmentCompat) reglages.getSupportFragmentManager().findFragmentById(R.id.settings);
        ListPreference capteur = gpsEtBalise.findPreference(IntSetting.ALTITUDE_SENSOR.getKey());
        // Mirrors a user's pick: the value is stored only if the change listener accepts it, and
        // the listener starts the calibration screen built next.
        if (capteur.callChangeListener("1")) capteur.setValue("1");
        ActivityController<TelvarelCalibrationActivity> calibration =
                Robolectric.buildActivity(TelvarelCalibrationActivity.class, shadowOf(reglages).getNextStartedActivity()).setup();

        // One barometer reading of 880 hPa.
        shadowOf(capteurs).sendSensorEventToListeners(SensorEventBuilder.newBuilder(barometre, new float[] {880f}).build());
        // At 880 hPa the standard atmosphere gives about 1173.5 m, so the expected correction is
        // about 1200 − 1173.5 ≈ 26.5 m.
        double attendue = 1200 - SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, 880f);
        Position.AltitudeBarometrique altimetre = Position.getInstance().capteurBarometrique;
        // Polls until the barometer's correction is within 0.001 m of the expected one; the
        // message carries the last value seen.
        AppHost.attendre(100, () -> Math.abs(altimetre.getCorrection() - attendue) < 1e-3, "calibration " + altimetre.getCorrection());
        calibration.pause().resume();
        // The screen pads values to 10 characters with no decimals, e.g. 1200 is shown as "
        // 1200 m".
        assertEquals(String.format("%10.0f m", attendue), ((TextView) calibration.get().findViewById(R.id.correction)).getText().toString());
        assertEquals(String.format("%10.0f m", 1200.0), ((TextView) calibration.get().findViewById(R.id.altitude)).getText().toString());
    }

    /** The track details' consolidation takes the track's profile from the elevation model and shows its climb and curve. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void trackDetailsConsolidationShowsTheTerrainClimb() throws Exception {
        TelvarelActivity principale = AppHost.openMainScreen();
        Mag_reperes_traces_file mag = (Mag_reperes_traces_file) ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
        // Waits until the track store has restored its saved tracks, so the one added below is not
        // lost in the restoration.
        AppHost.attendre(100, mag::isRestaurationFaite, "restauration");
        // A recorded track eastwards along 45° N, where the elevation grid climbs 12 m each 0.01°.
        Cont_trace trace = new Cont_trace(Cont_trace.TypeTrace.TRACE_ENREGISTREE, "TRACES_VRAC");
        // Five points 0.01° apart in longitude, all at a GPS altitude of 1000 m and one minute
        // apart; the four steps climb 4 × 12 = 48 m on the terrain.
        for (int i = 0; i < 5; i++) trace.ajout_point(new point_trace(45.0, 5.5 + i * 0.01, 1000, 1_000_000L + i * 60_000L), false);
        trace.setTitre("vers l'est");
        // Totals are computed and points saved before the track joins the store, as for a finished
        // recording.
        trace.recalcul_totaux();
        trace.sauverLesPointsDelegue();
        mag.ajout_trace(trace, true);

        principale.findViewById(R.id.dock).performClick();
        principale.findViewById(R.id.bt_traces).performClick();
        // Cleared so that the next started activity read below is the one the groups button
        // starts.
        shadowOf(app).clearNextStartedActivities();
        principale.findViewById(R.id.trace_listes).performClick();
        Cont_traces groupes = Robolectric.buildActivity(Cont_traces.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListView lignesGroupes = groupes.findViewById(R.id.liste_categorie_traces);
        int g = 0;
        while (!"TRACES_VRAC".equals(((Cont_traces.ItemGroupe) lignesGroupes.getAdapter().getItem(g)).id)) g++;
        // getView builds the row as the list would and its detail button is clicked, which starts
        // the track list of that group.
        lignesGroupes.getAdapter().getView(g, null, lignesGroupes).findViewById(R.id.groupe_detail_trace).performClick();
        Cont_liste_traces liste = Robolectric.buildActivity(Cont_liste_traces.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListView lignes = liste.findViewById(R.id.layout_liste_traces);
        int p = 0;
        while (((Cont_liste_traces.ItemListeMixte) lignes.getAdapter().getItem(p)).getTrace() != trace) p++;
        lignes.getAdapter().getView(p, null, lignes).findViewById(R.id.infos_detail_trace).performClick();
        TrackDetailsActivity details = Robolectric.buildActivity(TrackDetailsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        TextView denivele = details.findViewById(R.id.trace_denivelee);
        // Before consolidation both climbs are 0: the GPS altitudes are all 1000 m and no terrain
        // profile is known yet.
        assertTrue(denivele.getText().toString().startsWith("GPS : +0 m / 0 m \nMNT : +0 m / 0 m\n"));
        // the user scrolls down to the profile, which the screen draws, then consolidates
        View profil = details.findViewById(R.id.trace_vue_deniv);
        details.findViewById(R.id.trace_detail).scrollTo(0, profil.getTop());
        // The colour the profile uses for the terrain curve; none of it is drawn before
        // consolidation.
        int terrain = 0xFF08CCEF;
        assertEquals(0, AppHost.pixels(details, profil, terrain));
        details.findViewById(R.id.consolider_altitude_trace).performClick();
        // The progress indicator shows while consolidation runs, and its return to INVISIBLE marks
        // the end.
        assertEquals(View.VISIBLE, details.findViewById(R.id.consolidation_encours).getVisibility());
        AppHost.attendre(100, () -> details.findViewById(R.id.consolidation_encours).getVisibility() == View.INVISIBLE, "consolidation");
        // The terrain climb is the +48 m of the four 12 m steps, while the GPS climb stays 0.
        assertTrue(denivele.getText().toString(), denivele.getText().toString().startsWith("GPS : +0 m / 0 m \nMNT : +48 m / 0 m\n"));
        assertTrue(AppHost.pixels(details, profil, terrain) > 100); // the terrain's curve
        principale.showDock(true); // the next screen opens as the app does, on the scale bar
    }
}
