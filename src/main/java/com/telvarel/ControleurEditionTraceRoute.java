/*
 * Runs the track and route controls of the map screen: starting, stopping and pausing a recording,
 * following a track or route, and creating or editing one. Each flow picks a target from the
 * shared track store, shows a dialog, and the dialog's choice makes that target the current,
 * active or followed trace. The `track` field links the two steps: a selection method fills it and
 * the dialog callbacks read it later. While a recording runs, a one-second repeating task posts
 * the activity's refresh handler. debutRefreshPanel starts that task and finRefreshPanel cancels
 * it.
 */
package com.telvarel;

import static com.telvarel.TelvarelActivity.telvarelActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvarel.analytics.Analytics;
import com.telvarel.common.presentation.dialogs.MessageUsagerKt;
import com.telvarel.monitoring.CrashlyticsWrapperKt;
import com.telvarel.util.StringUtil;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ControleurEditionTraceRoute {

    private static final Logger logger = Logger.getLogger(ControleurEditionTraceRoute.class);

    Cont_ign cont_ign = Cont_ign.getInstance();
    /**
     * Target chosen by the last selection. Dialog callbacks read it when tapped, so a newer
     * selection made in between changes what they act on.
     */
    Cont_trace track;
    /**
     * Holds the store reference read at construction, so a store later put on the layer is not
     * seen here.
     */
    Mag_reperes_traces mag_reperes_traces = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
    /**
     * Set only by modif_ajout and null before it, so createTrack must not run until that dialog
     * has been built.
     */
    private EditText titreTrace;
    /**
     * Handle of the repeating refresh task; null until debutRefreshPanel first runs.
     */
    private ScheduledFuture<?> timeout;

    ControleurEditionTraceRoute() {
    }

    /**
     * Runs on a pool thread, so it only posts the activity's refresh handler to the UI handler and
     * leaves the views alone.
     */
    private Runnable timerRefresh = new Runnable() {
        @Override
        public void run() {
            logger.debug("timerRefresh");
            telvarelActivity.getHandlerRetour().post(TelvarelActivity.telvarelActivity.refreshHandler);
        }
    };

    /**
     * Cancels any earlier task first so that no more than one refresh repeats; the empty catch
     * absorbs the NullPointerException on the first call, when timeout is still null. The first
     * run comes after 1 s, then one run every second.
     */
    void debutRefreshPanel() {
        try {
            timeout.cancel(false);
        } catch (Exception e) {
        }
        timeout = ModeleCartes.threadPool.scheduleAtFixedRate(timerRefresh, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Passing false lets a refresh already running finish. The catch covers a null timeout when no
     * recording was started here.
     */
    void finRefreshPanel() {
        try {
            timeout.cancel(false);
        } catch (Exception e) {
        }
    }

    /**
     * Fills track from the visible traces when asuivre is true (following) or from the editable
     * ones otherwise. A single candidate is rejected when it is the one recording. With several,
     * the newest other than the recording one is taken, and with none track stays null. Example:
     * visible = [A] with A recording gives track = null, so suivre returns without a dialog.
     */
    void arret_et_choix_trace(boolean asuivre) {
        GroupeTraces traces_visibles;

        if (asuivre) {
            traces_visibles = mag_reperes_traces.traces_visibles;
        } else {
            traces_visibles = mag_reperes_traces.getTracesEditables();
        }

        int taille = traces_visibles.size();
        track = null;
        if ((taille == 1)) {
            track = traces_visibles.get(0);
            if (track == mag_reperes_traces.getTraceActive()) {
                track = null;
            }
            logger.debug("Une seule ");
        } else if (taille > 1) {
            track = traces_visibles.getPlusRecenteSauf(mag_reperes_traces.getTraceActive());
            logger.debug("Plusieurs ");
        }
    }

    /**
     * Code 1 creates a track, code 2 a route, and any other value (0 from the adapter) keeps the
     * target chosen earlier. setTraceCour is called even with a null track. After that the editing
     * steps run only for a non-null target.
     */
    void nouvelleTraceRoute(int modif_ajout) {
        logger.debug("modif_ajout : " + modif_ajout);
        switch (modif_ajout) {
            case 1:
                createTrack();
                break;
            case 2:
                createRoute();
                break;
        }
        mag_reperes_traces.setTraceCour(track);

        if (track != null) {
            Cont_trace active = mag_reperes_traces.getTraceActive();

            // A recording that is being edited is paused rather than stopped.
            if (track == active) {
                active.pause = true;
            }

            track.modif = true;
            // Recentres the map on the track's barycentre before the main activity is brought
            // back.
            ModeleCartes.getInstance().setHotStart(track.getBaricentre(), true);
            track.init_a_resolution();

            Intent main_needed = new Intent(telvarelActivity, TelvarelActivity.class);
            // CLEAR_TOP removes any activities above the main one, so the map shows up again.
            main_needed.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            telvarelActivity.startActivity(main_needed);

            // Pushes a menu action whose exec opens the trace-editing dock.
            ModeleCartes.getInstance().getPileMenu().push(new ActionBoutonTelvarel("showDockTraces") {
                public void exec() {
                    telvarelActivity.showDockTracesEdit();
                }
            });
        }
    }

    /**
     * @param isRoute : true to create a route, false to create a track
     */
    private void createTrack(boolean isRoute) {
        Analytics.logEvent(isRoute ? "Tap on New Route" : "Tap on New Track");
        Cont_trace.TypeTrace type = isRoute ? Cont_trace.TypeTrace.ROUTE : Cont_trace.TypeTrace.TRACE_SAISIE;
        track = new Cont_trace(type, "TRACES_VRAC");
        // The new trace starts with one point at the screen centre, altitude 0, stamped with the
        // trace's start time.
        Geo_coords coords = cont_ign.coords_centre_ecran();
        point_trace pt = new point_trace(coords.getLatitude(), coords.getLongitude(), 0, track.getDateDebutAsLong());
        track.ajout_point(pt, true);
        // The title is the text typed in the dialog, which starts as today's date.
        track.setTitre(titreTrace.getText().toString());
        mag_reperes_traces.ajout_trace(track, true);
    }

    private void createRoute() {
        createTrack(true);
    }

    private void createTrack() {
        createTrack(false);
    }

    /**
     * Picks an editable target, then offers three rows with a target (its title cut to 30
     * characters, new track, new route) or two rows without one (new track, new route). The row
     * count tells AdapterChoixTrace how to map taps to nouvelleTraceRoute codes.
     */
    void modif_ajout(Activity activity) {
        arret_et_choix_trace(false);
        String titre;
        String[] options;
        if (track != null) {
            titre = TelvarelApplication.getInstance().getString(R.string.modification_trace_affichee);
            options = new String[]{track.getTitre() == null ? "pas de titre (no title)" : StringUtil.limit(track.getTitre(), 30, "…"), TelvarelApplication.getInstance().getString(R.string.nouveau_trace), TelvarelApplication.getInstance().getString(R.string.nouveau_route)};
        } else {
            titre = TelvarelApplication.getInstance().getString(R.string.creer_trace_route);
            options = new String[]{TelvarelApplication.getInstance().getString(R.string.nouveau_trace), TelvarelApplication.getInstance().getString(R.string.nouveau_route)};
        }
        // The cast expects a Mag_reperes_traces_file store. The check runs after the target was
        // picked, so track may already have changed when it aborts.
        if (((Mag_reperes_traces_file) ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces).findCatTraceById("TRACES_VRAC") == null) {
            // the New Track group is missing
            showInconsistentStateMessage(activity, "Editing a track - Missing New Track group");
            return;
        }

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.choisir_nouvelle_trace_route, null);
        ListView affa = view.findViewById(R.id.choix_route_trace);
        affa.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        titreTrace = view.findViewById(R.id.nom_trace);
        // Default title is today's date in the device locale's medium format.
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        titreTrace.setText(df.format(new Date()));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titre);
        builder.setView(view);

        // The dialog is created before the adapter so the row lambda can dismiss it.
        AlertDialog dialog = builder.create();
        affa.setAdapter(new AdapterChoixTrace(activity, options, () -> dialog.dismiss()));

        // Skips showing a window for an activity that is already finishing.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Static so the dialog callbacks and other flows can refresh the dock buttons the same way.
     */
    static void boutons_selon_etat() {
        telvarelActivity.refreshDockTraces();
    }

    /**
     * Acts as a toggle: if a trace is being followed, it stops following and returns. Otherwise it
     * needs a position fix and a visible target other than the recording one. Routes offer forward
     * and reverse, navigable tracks add navigable points in both orders (four rows), and other
     * tracks offer forward and reverse.
     */
    void suivre(Context activity) {

        Cont_trace tracke = mag_reperes_traces.getTraceSuivit();
        if ((tracke != null) && (tracke.suivi != Cont_trace.Suivi.SUIVI_NON)) {
            Analytics.logEvent("Tap on Trace Follow Stop");
            tracke.arreter_suivi();
            boutons_selon_etat();
            return;
        } else {
            Analytics.logEvent("Tap on Trace Follow Start");
        }

        // With no position fix, following is not offered.
        if (Centre_info.getInstance().pos_courante == null) {
            return;
        }

        arret_et_choix_trace(true);

        if (track == null) {
            return;
        }

        String titre_dialog;
        String[] options;

        // la trace est une route
        if (track.isRoute()) {
            titre_dialog = TelvarelApplication.getInstance().getString(R.string.naviguer_sur_cette_route) + "\n(" + StringUtil.limit(track.getTitre() + "-" + track.getSousTitre(), 30, "...") + ")";
            options = new String[]{TelvarelApplication.getInstance().getString(R.string.route_sens_normal), TelvarelApplication.getInstance().getString(R.string.route_sens_inverse)};
        }
        // la trace est navigable
        else if (track.isNavigable()) {
            titre_dialog = TelvarelApplication.getInstance().getString(R.string.suivre_cette_trace) + "\n(" + StringUtil.limit(track.getTitre() + "-" + track.getSousTitre(), 30, "...") + ")";
            options = new String[]{TelvarelApplication.getInstance().getString(R.string.trace_sens_normal), TelvarelApplication.getInstance().getString(R.string.trace_sens_inverse), TelvarelApplication.getInstance().getString(R.string.point_navigable_dans_ordre_normal), TelvarelApplication.getInstance().getString(R.string.point_navigable_dans_ordre_inverse)};
        }
        // la trace n'est pas navigable
        else {
            titre_dialog = TelvarelApplication.getInstance().getString(R.string.suivre_cette_trace) + "\n(" + StringUtil.limit(track.getTitre() + "-" + track.getSousTitre(), 30, "...") + ")";
            options = new String[]{TelvarelApplication.getInstance().getString(R.string.trace_sens_normal), TelvarelApplication.getInstance().getString(R.string.trace_sens_inverse)};
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titre_dialog);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            // Row 0 means forward and row 1 reverse; a route uses suivre_route and a track
            // suivre_trace. Rows 2 and 3 exist only for navigable tracks and follow their points
            // through suivre_route in normal or reverse order.
            public void onClick(DialogInterface dialog, int item) {
                logger.debug("suivre : " + item);
                switch (item) {

                    case 0:
                        mag_reperes_traces.setTraceSuivit(track);
                        // si ce n'est pas une route
                        if (!track.isRoute()) {
                            track.suivre_trace(0);
                        }
                        // si c'est une route
                        else {
                            track.suivre_route(0);
                        }
                        break;
                    case 1:
                        mag_reperes_traces.setTraceSuivit(track);
                        // si ce n'est pas une route
                        if (!track.isRoute()) {
                            track.suivre_trace(1);
                        }
                        // si c'est une route
                        else {
                            track.suivre_route(1);
                        }
                        break;
                    case 2:
                        mag_reperes_traces.setTraceSuivit(track);
                        track.suivre_route(0);
                        break;
                    case 3:
                        mag_reperes_traces.setTraceSuivit(track);
                        track.suivre_route(1);
                        break;
                }
                boutons_selon_etat();
            }
        });
        builder.show();
    }

    /**
     * Toggles recording. startTracking returns true when it aborted early, which skips the button
     * refresh. When a dialog is shown, its callback refreshes the buttons again after the choice.
     */
    public void enreg_stop(Context activity) {

        Cont_trace tracke = mag_reperes_traces.getTraceActive();

        if (tracke != null) {
            stopTracking(tracke);
        } else {
            if (startTracking(activity))
                return;
        }

        boutons_selon_etat();
    }

    /**
     * Asks for the battery exemption before any check, so the request can appear even when no fix
     * is available. This is reached only with no active recording, so the target is not checked
     * against one.
     */
    private boolean startTracking(Context activity) {
        // Tap on Trace Start
        Analytics.logEvent("Tap on Trace Start");

        handleBatterySaving();

        if (Centre_info.getInstance().pos_courante == null) {
            return true;
        }

        if (((Mag_reperes_traces_file) ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces).findCatTraceById("TRACES_VRAC") == null) {
            // the New Track group is missing
            showInconsistentStateMessage(telvarelActivity, "Tracking - Missing New Track group");
            return true;
        }

        GroupeTraces cat_traces_editables = mag_reperes_traces.getTracesEditables();
        int n_visible = cat_traces_editables.size();

        // With no editable trace visible, recording starts at once on a new trace and no dialog is
        // shown.
        if (n_visible == 0) {
            // pas de trace visible editable => on enregistre une nouvelle trace
            initNewTrack();

        } else {

            if (n_visible == 1) {
                track = cat_traces_editables.get(0);
            } else {
                track = cat_traces_editables.getMostRecentTrack();
            }

            String titre_dialog = TelvarelApplication.getInstance().getString(R.string.reprise_trace_affichee);
            String[] options;

            // A trace being followed can't be resumed, so only the new-recording row is offered.
            // Otherwise row 1 resumes the target.
            if (track.suivi != Cont_trace.Suivi.SUIVI_NON) {
                options = new String[]{TelvarelApplication.getInstance().getString(R.string.nouvelle_trace)};
            } else {
                options = new String[]{TelvarelApplication.getInstance().getString(R.string.nouvelle_trace), (track.getTitre() == null) ? "pas de titre (no title)" : track.getTitre()};
            }

            showTrackDialog(activity, options, titre_dialog);
        }
        return false;
    }


    /**
     * Row 0 starts a new recorded trace at the current position, using its corrected altitude and
     * fix time. Row 1 resumes the target. The chosen trace becomes active, then the refresh timer
     * starts and the buttons update.
     */
    private void showTrackDialog(Context activity, String[] options, String titre_dialog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titre_dialog);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                Cont_trace _trace;
                boolean repri = false;
                switch (item) {
                    case 0:
                        _trace = new Cont_trace(Cont_trace.TypeTrace.TRACE_ENREGISTREE, "TRACES_VRAC");
                        _trace.ajout_point(new point_trace(Position.getInstance().getPosition().getLatitude(), Position.getInstance().getPosition().getLongitude(), Position.getInstance().getPosition().getAltitudeCorrigee(), Position.getInstance().getPosition().getTime()), false);
                        mag_reperes_traces.ajout_trace(_trace, true);
                        logger.trace("Nouvel enreg.");
                        break;
                    case 1:
                        logger.trace("Reprise enreg.");
                        repri = true;
                        _trace = track;
                        break;
                    default:
                        _trace = new Cont_trace(Cont_trace.TypeTrace.TRACE_SAISIE, "TRACES_VRAC");
                        mag_reperes_traces.ajout_trace(_trace, true);
                }

                mag_reperes_traces.setTraceActive(_trace);
                // Resuming is called only after the trace has been made active.
                if (repri) {
                    _trace.repriseEnregistrement();
                }

                debutRefreshPanel();
                boutons_selon_etat();
            }
        });
        builder.show();
    }

    /**
     * Same start as row 0 of showTrackDialog, without a dialog; enreg_stop refreshes the buttons
     * afterwards.
     */
    private void initNewTrack() {
        Cont_trace _trace = new Cont_trace(Cont_trace.TypeTrace.TRACE_ENREGISTREE, "TRACES_VRAC");

        _trace.ajout_point(new point_trace(Position.getInstance().getPosition().getLatitude(), Position.getInstance().getPosition().getLongitude(), Position.getInstance().getPosition().getAltitudeCorrigee(), Position.getInstance().getPosition().getTime()), false);
        mag_reperes_traces.ajout_trace(_trace, true);
        mag_reperes_traces.setTraceActive(_trace);

        debutRefreshPanel();
    }

    /**
     * Repeats on each start tap until the app is exempt. NEW_TASK is needed because the activity
     * is started from the application context, and a failure is only logged so recording still
     * goes on.
     */
    private static void handleBatterySaving() {
        Intent intent = new Intent();
        String packageName = TelvarelApplication.getInstance().getPackageName();
        PowerManager pm = (PowerManager) TelvarelApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        if (!pm.isIgnoringBatteryOptimizations(packageName)) {
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:" + packageName));
            try {
                TelvarelApplication.getInstance().startActivity(intent);
            } catch (Exception e) {
                logger.error("Could not handle battery saving", e);
            }
        }
    }

    /**
     * Clears the active trace first, then saves its points and stops the refresh timer.
     */
    private void stopTracking(Cont_trace _trace) { // fin de l'enregistrement
        mag_reperes_traces.setTraceActive(null);
        _trace.sauverLesPoints(true);
        logger.trace("fin d'enreg.");

        // Tap on Trace Stop
        Analytics.logEvent("Tap on Trace Stop");
        finRefreshPanel();
    }

    /**
     * Shows the user message and logs a fixed key remotely; userContext goes only to the local
     * warning.
     */
    private static void showInconsistentStateMessage(Activity activity, String userContext) {
        MessageUsagerKt.messageUsager(activity, activity.getString(R.string.etat_iph_incoherent));
        logger.warn("INCONSISTENT_APP_STATE", userContext);
        CrashlyticsWrapperKt.remoteLog("INCONSISTENT_APP_STATE");
    }

    /**
     * Does nothing when no recording is active.
     */
    void pause_play() {
        Cont_trace _trace = mag_reperes_traces.getTraceActive();
        if (_trace != null) {
            boolean ispaused = _trace.togglePause();
            logger.trace("pause := " + ispaused);
            boutons_selon_etat();
        }
    }

    /**
     * Maps a tapped row to a nouvelleTraceRoute code. With two rows (no target) it adds 1, so row
     * 0 gives 1 (track) and row 1 gives 2 (route). With three rows, row 0 gives 0 (edit target),
     * row 1 gives 1 and row 2 gives 2.
     */
    class AdapterChoixTrace extends ArrayAdapter<String> {
        private String[] listeItems;
        private ActionListener actionListener;

        AdapterChoixTrace(Context ctx, String[] liste, ActionListener actionListener) {
            super(ctx, 0, liste);
            listeItems = liste;
            this.actionListener = actionListener;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows but sets the listeners again on each bind so they capture the
            // current position.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.liste_choix_trace, parent, false);
            }
            TextView affa = convertView.findViewById(R.id.item_choix_trace);
            affa.setText(listeItems[position]);

            affa.setOnClickListener(v -> {
                logger.debug("j'ai choisi le " + position);
                nouvelleTraceRoute(position + (listeItems.length == 2 ? 1 : 0));
                actionListener.onActionPerformed();
            });

            // Highlights the row while pressed and turns it white on release; returning false lets
            // the click listener still fire.
            affa.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundColor(0xFFF3A909);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundColor(Color.WHITE);
                }
                return false;
            });
            return convertView;
        }
    }
}
