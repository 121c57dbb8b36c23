/*
 * Opens the main screen the way the app does, by catching the intent that TelvarelActivity.open
 * starts from a plain activity. It then checks that the screen, its map view and the map model
 * singletons all point at the same objects. After the waypoint and track store finishes restoring,
 * it clicks through to the tracks dock and presses record twice, reading results from ModeleCartes
 * and the store. Those singletons outlive the test, so the state it leaves is what later tests in
 * the process find.
 */
package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.telvarel.dock.DockState;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The main screen as the app opens it: the map, the docks, and a dock button down to its controller. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void opensWithMapAndDocksAndTheRecordButtonReachesTheTrackController() throws Exception {
        AppHost.startProviders();
        // A bare Activity is the caller: Robolectric records what it starts instead of launching
        // it, so the intent open builds can be read back.
        Activity depart = Robolectric.buildActivity(Activity.class).setup().get();
        TelvarelActivity.open(depart);
        Intent intent = Shadows.shadowOf(depart).getNextStartedActivity();
        assertEquals(TelvarelActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the recorded intent, so the screen receives whatever open put into it.
        TelvarelActivity ecran = Robolectric.buildActivity(TelvarelActivity.class, intent).setup().get();
        // The screen registers itself as the instance, its carte_view is held in the cont_ign
        // field, and that same view is the Cont_ign singleton.
        assertSame(ecran, TelvarelActivity.getInstance());
        assertSame(ecran.findViewById(R.id.carte_view), ecran.cont_ign);
        assertSame(ecran.cont_ign, Cont_ign.getInstance());
        // Only the scale bar shows at start; every other dock is laid out but hidden.
        assertEquals(DockState.DOCK_TELVAREL, ModeleCartes.getInstance().getDockState());
        assertEquals(View.VISIBLE, ecran.findViewById(R.id.dock).getVisibility());
        for (int dock : new int[] {R.id.dock_outils, R.id.super_dock_v2, R.id.dock_traces, R.id.dock_reperes,
                R.id.dock_cache, R.id.dock_compteurs, R.id.dock_fondu, R.id.dock_zoom}) {
            assertEquals(View.GONE, ecran.findViewById(dock).getVisibility());
        }

        // The screen has the waypoint and track store load itself.
        Mag_reperes_traces_file magasin = (Mag_reperes_traces_file) ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
        // Up to 200 rounds, each running 50 ms of main-looper time and sleeping 10 ms of real
        // time, so the wait ends whether loading runs on the main thread or elsewhere; the assert
        // below fails if it has not finished after the last round.
        for (int i = 0; i < 200 && !magasin.isRestaurationFaite(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(magasin.isRestaurationFaite());

        // Scale bar -> tools dock -> tracks dock, whose layer then selects traces.
        ecran.findViewById(R.id.dock).performClick();
        ecran.findViewById(R.id.bt_traces).performClick();
        assertEquals(DockState.DOCK_TRACES, ModeleCartes.getInstance().getDockState());
        assertEquals(View.VISIBLE, ecran.findViewById(R.id.dock_traces).getVisibility());
        assertEquals(Couche_trace.Mode.REPERES, ModeleCartes.getInstance().getCoucheTrace().getMode());

        // Record goes to ControleurEditionTraceRoute.enreg_stop: it asks to keep running with the battery
        // saver on, starts a recorded track at the current position, and the dock shows it; again stops it.
        magasin.traces_visibles.clear(); // no track shown, so recording starts a new one
        // Cleared so the activity read after the click is the one this click started, not one
        // queued earlier.
        Shadows.shadowOf(ecran.getApplication()).clearNextStartedActivities();
        ecran.findViewById(R.id.trace_enreg_stop).performClick();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Shadows.shadowOf(ecran.getApplication()).getNextStartedActivity().getAction());
        // The new track is the store's active one and has the recorded type; the record button
        // shows as activated and pause/play becomes usable.
        Cont_trace enregistree = magasin.getTraceActive();
        assertEquals(Cont_trace.TypeTrace.TRACE_ENREGISTREE, enregistree.typeTrace);
        assertTrue(ecran.findViewById(R.id.trace_enreg_stop).isActivated());
        assertTrue(ecran.findViewById(R.id.trace_pause_play).isEnabled());
        // A second press on the same button stops the recording: no active track is left and
        // pause/play is disabled again.
        ecran.findViewById(R.id.trace_enreg_stop).performClick();
        assertNull(magasin.getTraceActive());
        assertFalse(ecran.findViewById(R.id.trace_pause_play).isEnabled());
    }
}
