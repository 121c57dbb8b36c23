/*
 * Shows the focused track of the track store and lets the user edit it in place. Each edit writes
 * straight to the Cont_trace object, then calls updateView, which refills every field from that
 * object on the UI thread. The static trackDetails_activity reference is set in onCreate and
 * cleared in onDestroy, so reactualise and termine can reach the live screen from other code.
 * Altitude consolidation works in two stages: the button shows the progress view and hands the
 * screen to trace.consolider_altitude, and the progress view's visibility tells updateView whether
 * to redraw the profile. Exports are shared from the menu, and their file is handed back to
 * Cont_traces on every resume.
 */
package com.telvarel;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.telvarel.common.presentation.dialogs.SelectColorBottomSheet;
import com.telvarel.databinding.TrackDetailActivityBinding;
import com.telvarel.databinding.TrackDetailsButtonsLayoutBinding;
import com.telvarel.databinding.TrackDetailsFooterBinding;
import com.telvarel.databinding.TrackDetailsHeaderBinding;
import com.telvarel.databinding.TrackDetailsMetricsBinding;
import com.telvarel.premium.IsActivatedUseCase;
import com.telvarel.premium.features.Feature;
import com.telvarel.tracks.details.EditTrackNotesBottomSheet;
import com.telvarel.tracks.details.EditTrackTitlesBottomSheet;
import com.telvarel.tracks.details.TrackColor;
import com.telvarel.tracks.details.TrackExtKt;
import com.telvarel.tracks.details.TrackNotesListener;
import com.telvarel.tracks.details.TrackTitles;
import com.telvarel.tracks.details.TrackTitlesListener;

import java.io.File;
import java.util.Collections;

/**
 * Detail screen of the track at the store's focus (Mag_reperes_traces.getTraceFocus, set before it is
 * opened): titles, notes, group, colour, visibility, figures, elevation profile with its consolidation
 * from the IGN elevation model, maps loading along the track, "show on map" and GPX export.
 */
public class TrackDetailsActivity extends AppCompatActivity implements TrackTitlesListener, TrackNotesListener {

	private static final Logger logger = Logger.getLogger(TrackDetailsActivity.class);
	private static final int MENU_EXPORTER = 1;

	/** The live screen, from onCreate to onDestroy */
	static TrackDetailsActivity trackDetails_activity;

	/**
	 * magasin and trace are read once, in onCreate, so the screen keeps showing the same
	 * Cont_trace even if the store's focus moves later.
	 */
	private Mag_reperes_traces magasin;
	private Cont_trace trace;
	private TrackDetailsHeaderBinding header;
	private TrackDetailsMetricsBinding metrics;
	private TrackDetailsFooterBinding footer;
	private TrackDetailsButtonsLayoutBinding buttons;
	/**
	 * Last export made from the menu, kept so that onResume can pass it to
	 * Cont_traces.effacementDiffereFichierExport; it is null when no export produced a file.
	 */
	File exportfile;
	MyFile myExportFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		magasin = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
		trace = magasin.getTraceFocus();
		// With no focused track the screen closes before any binding is made, so the binding
		// fields stay null and updateView must not run; the return also skips registering
		// trackDetails_activity.
		if (trace == null) {
			finish();
			return;
		}
		TrackDetailActivityBinding binding = TrackDetailActivityBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		setSupportActionBar(binding.trackDetailsToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.classeurs_traces);
		// The four part bindings are all bound to the same traceDetail view, which holds the views
		// of every part.
		header = TrackDetailsHeaderBinding.bind(binding.traceDetail);
		metrics = TrackDetailsMetricsBinding.bind(binding.traceDetail);
		footer = TrackDetailsFooterBinding.bind(binding.traceDetail);
		buttons = TrackDetailsButtonsLayoutBinding.bind(binding.traceDetail);
		// Registered only after the early return above, so reactualise and termine never reach a
		// screen without bindings.
		trackDetails_activity = this;

		header.trackTitlesView.setOnClickListener(v -> new EditTrackTitlesBottomSheet(new TrackTitles(trace.getTitre(), trace.getSousTitre()), this)
				.show(getSupportFragmentManager(), EditTrackTitlesBottomSheet.TAG));
		footer.trackNotesLayout.setOnClickListener(v -> EditTrackNotesBottomSheet.show(getSupportFragmentManager(), notes(), this));
		header.trackCategoryView.setOnClickListener(v -> {
			// Only the user's own groups receive a track; IGNrando courses stay in theirs
			if (trace.isTraceIGNRecherche() || !magasin.hasCustomTraceGroup()) return;
			new AlertDialog.Builder(this).setTitle(R.string.deplacer_trace)
					.setItems(magasin.getCategorieTracePerso(), (dialog, groupe) -> {
						magasin.moveTraceDansGroupe(trace, groupe);
						updateView(true);
					}).show();
		});
		header.trackWaypointsView.setOnClickListener(v -> {
			// The cast holds because updateView makes this row visible only for a
			// ParcoursEspaceLoisir with associated waypoints; in every other case the row is GONE
			// and cannot be clicked.
			ParcoursEspaceLoisir parcours = (ParcoursEspaceLoisir) trace;
			// Selects the waypoint group keyed "EL_" plus the course's id_ign, titled with the
			// track's title, before PoiListActivity is opened.
			magasin.setGroupeReperesCour("EL_" + parcours.id_ign, trace.getTitre());
			startActivity(new Intent(this, PoiListActivity.class));
		});
		buttons.trackColorLayout.setOnClickListener(v -> SelectColorBottomSheet.show(getSupportFragmentManager(), color -> {
			// The track stores the colour's getIphId code; the map is repainted, and then the
			// swatch and label here are refreshed from the track.
			trace.setCodeColor(color.getIphId());
			Cont_ign.getInstance().repaint(false, "couleur trace");
			updateView(true);
		}));
		buttons.showHideTrackSwitch.setOnCheckedChangeListener((b, visible) -> {
			// updateView calls setChecked with the track's own value, which fires this listener
			// again; the comparison stops that echo from calling setVisible.
			if (visible != trace.getVisible()) trace.setVisible(visible);
		});
		buttons.showTrackOnMapButton.setOnClickListener(v -> new SelectionCoucheDialog(this).go(trace));
		footer.traceVueDeniv.setStyleFondBlanc();
		footer.consoliderAltitudeTrace.setOnClickListener(v -> {
			// The progress view must be VISIBLE before consolider_altitude starts, because
			// updateView redraws the profile only while it is visible.
			footer.consolidationEncours.setVisibility(View.VISIBLE);
			footer.traceVueDeniv.debutConsolidation();
			trace.consolider_altitude(this);
		});
		footer.chargerCartes.setOnClickListener(v -> {
			// Loading the maps along the track is an offline-maps feature
			if (!IsActivatedUseCase.feature(Feature.OFFLINE_MAPS)) return;
			ModeleCartes modele = ModeleCartes.getInstance();
			// Both settings are left on the shared ModeleCartes; FLAG_ACTIVITY_CLEAR_TOP then
			// returns to a TelvarelActivity already in the task and closes the screens above it,
			// this one included.
			modele.setChargerLesCartesSurUneTrace(true, trace);
			modele.setHotStart(trace.getAnchor(), true);
			startActivity(new Intent(this, TelvarelActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		});
		// Hidden before the first updateView, so that first call does not touch the profile.
		footer.consolidationEncours.setVisibility(View.INVISIBLE);
		updateView(true);
	}

	/**
	 * A track with no notes gives an empty string, so neither the notes text nor the edit sheet
	 * receives null.
	 */
	private String notes() {
		String n = trace.getInfosDetail();
		return n == null ? "" : n;
	}

	/** Refreshes every field; during a consolidation (fini false) the profile is redrawn and the progress stays */
	void updateView(final boolean fini) {
		// runOnUiThread lets other threads call updateView; when it is called on the UI thread,
		// the block runs at once.
		runOnUiThread(() -> {
			header.trackTitleTextView.setText(trace.getTitre());
			header.trackSubtitleTextView.setText(trace.getSousTitre());
			header.traceCategorie.setText(trace.getCategorieName());
			// The waypoints row and its count appear only for a ParcoursEspaceLoisir that has
			// associated waypoints, which is the rule the click handler's cast relies on.
			boolean reperesAssocies = trace instanceof ParcoursEspaceLoisir && ((ParcoursEspaceLoisir) trace).hasReperesAssocies();
			header.trackWaypointsView.setVisibility(reperesAssocies ? View.VISIBLE : View.GONE);
			if (reperesAssocies)
				header.trackAssociatedWaypointCountTextView.setText(String.valueOf(((ParcoursEspaceLoisir) trace).nbReperesAssocies));
			metrics.trackDate.setText(trace.getDate());
			metrics.trackDurationValue.setText(trace.getDuree());
			metrics.traceDistance.setText(trace.getDistance());
			// The elevation gain and the min/max altitudes are joined with no separator, so any
			// spacing has to come from the two strings themselves.
			metrics.traceDenivelee.setText(trace.getDenivelee() + trace.getAltiMinMax());
			metrics.traceVitesses.setText(trace.getVitesses());
			metrics.traceFormat.setText(trace.getFormat());
			metrics.traceAire.setText(trace.getSurface() + " / " + trace.getPerimetre());
			metrics.boundingBoxTextView.setText(trace.getBoundingBox());
			footer.trackNotesTextView.setText(notes());
			// The button is disabled without the offline-maps feature, and its click handler
			// checks the feature again.
			footer.chargerCartes.setEnabled(IsActivatedUseCase.feature(Feature.OFFLINE_MAPS));
			buttons.showHideTrackSwitch.setChecked(trace.getVisible());
			buttons.trackColorView.setBackgroundColor(trace.getColor());
			TrackColor couleur = TrackExtKt.getTrackColor(trace, this);
			// A null TrackColor leaves the label blank, while the swatch still shows
			// trace.getColor().
			buttons.trackColorTextView.setText(couleur != null ? getString(couleur.getLabelId()) : "");
			// the profile frames and builds its curve at its first drawing, and again only during a consolidation
			if (footer.consolidationEncours.getVisibility() == View.VISIBLE) footer.traceVueDeniv.updateProfile(fini);
			// The progress is hidden only after updateProfile(true) has given the profile its
			// final redraw; with fini false the progress stays, so the next call redraws again.
			if (fini) footer.consolidationEncours.setVisibility(View.INVISIBLE);
		});
	}

	@Override
	public void titlesChanged(TrackTitles titles) {
		trace.setTitre(titles.getTitle());
		trace.setSousTitre(titles.getSubtitle());
		updateView(true);
	}

	@Override
	public void notesChanged(String notes) {
		trace.setInfosDetail(notes);
		updateView(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_EXPORTER, Menu.NONE, R.string.label_export_trace).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		if (item.getItemId() == MENU_EXPORTER) {
			// GPX of this track, shared like the list exports (type TRACE for the directory picker)
			exportfile = null;
			// The store is exported as a Mag_reperes_traces_file with a one-element list holding
			// only this track; a null result or a null file means nothing is shared.
			myExportFile = ((Mag_reperes_traces_file) magasin).exportListeTraces(Collections.singletonList(trace));
			if (myExportFile != null) exportfile = myExportFile.getTheFile();
			if (exportfile != null) Cont_traces.partagerExportGPX(this, exportfile, "TRACE");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one, when exportfile is still null.
		Cont_traces.effacementDiffereFichierExport(exportfile);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the reference only when it still points here, so a newer screen registered before
		// this one is destroyed keeps its registration.
		if (trackDetails_activity == this) trackDetails_activity = null;
	}

	/** New details of the shown course arrived (IGNrando) */
	static void reactualise() {
		// The field is copied to a local first, so an onDestroy between the check and the call
		// cannot leave a null to dereference.
		TrackDetailsActivity ecran = trackDetails_activity;
		if (ecran != null) ecran.updateView(true);
	}

	/** The shown course was deleted: the screen closes */
	static void termine() {
		TrackDetailsActivity ecran = trackDetails_activity;
		// finish is posted to the UI thread, so termine may be called from any thread; it does
		// nothing when no screen is open.
		if (ecran != null) ecran.runOnUiThread(ecran::finish);
		logger.debug("termine " + (ecran != null));
	}
}
