/*
 * Turns screen, power and alarm broadcasts into actions on the position service and the main
 * window. When the screen goes off, position is stopped only if no trace is being recorded or
 * followed and no GPS beacon exists, and the reticule is always deactivated. When the screen comes
 * on, position is restarted. Both screen cases run on the model's thread pool. Power changes add
 * or clear the keep-screen-on flag on the main activity's window. setAlarm schedules the
 * "IPH_WAKEUP" broadcast, which onReceive then turns into Position.alarm().
 */
package com.telvarel;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import java.util.concurrent.TimeUnit;

/**
 * TelvarelScreenStateReceiver
 * Sert à éteindre et allumer le service Position selon l'état de l'écran
 */
public class TelvarelScreenStateReceiver extends BroadcastReceiver {

    private static final Logger logger = Logger.getLogger(TelvarelScreenStateReceiver.class);
    /**
     * Set on the broadcast thread before the matching task is queued, so it changes even if the
     * task has not run yet.
     */
    public static boolean wasScreenOn = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.info("SCREEN_STATE", "  alarm " + intent.getAction());
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            wasScreenOn = false;
            ModeleCartes.getInstance().threadPool.schedule(new Runnable() {
                @Override
                public void run() {
                    logger.trace("Screen := OFF");

                    Cont_trace traceRecordEnCours = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.getTraceActive();
                    Cont_trace traceSuivie = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.getTraceSuivit();
                    // Position keeps running with the screen off while any trace recording, trace
                    // following or GPS beacon is active.
                    if (traceRecordEnCours == null &&
                        traceSuivie == null &&
                        BaliseGPS.getBalise() == null) {
                        Position.getInstance().stopStart(false, "ACTION_SCREEN_OFF");
                    }
                    Cont_ign.getInstance().reticule.setActive(false);
                }
            }, 0, TimeUnit.SECONDS);
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            wasScreenOn = true;
            ModeleCartes.getInstance().threadPool.schedule(new Runnable() {
                @Override
                public void run() {
                    logger.trace("Screen := ON");
                    Position.getInstance().stopStart(true, "ACTION_SCREEN_ON");
                }
            }, 0, TimeUnit.SECONDS);
        } else if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
            logger.info("SCREEN_STATE", "Power := CONNECTED");
            TelvarelActivity.telvarelActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
            logger.info("SCREEN_STATE", "Power := DISCONNECTED");
            TelvarelActivity.telvarelActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if (intent.getAction().equals("IPH_WAKEUP")) {
            // Unlike the screen cases, this runs directly on the broadcast thread, not on the
            // thread pool.
            Position.getInstance().alarm();
        }
    }

    /**
     * Positionne une alarme pour recuperer la position dans un délai de deltat millisecondes
     * @param deltat delai en msec
     */
    public void setAlarm(long deltat) {
        logger.debug("setAlarm");
        Context _context = TelvarelApplication.getInstance();
        AlarmManager am = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
        Intent en = new Intent("IPH_WAKEUP");
        // The same action and request code 0 give the same PendingIntent each time, so cancel
        // removes an alarm already set and only one wake-up is pending. For example, deltat=60000
        // fires one minute after the current wall-clock time and wakes the device if it is asleep.
        PendingIntent pi = PendingIntent.getBroadcast(_context, 0, en, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
        am.cancel(pi);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + deltat, pi);
    }


}
