/*
 * Opens the main map on a searchable object, such as a waypoint, trace or search result. If the
 * object already lies in the selected visible layers, it goes straight there. Otherwise it lists
 * the opaque, selectable layers that cover the object's anchor at its zoom and lets the user pick
 * a background first. Navigation always goes through aller, which stores the zoom and a hot-start
 * centre in the ModeleCartes singleton before relaunching TelvarelActivity.
 */
package com.telvarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.telvarel.common.presentation.dialogs.MessageUsagerKt;

import java.util.ArrayList;
import java.util.List;

/**
 * "Voir sur la carte" d'un repere, d'une trace, d'une emprise ou d'un resultat de recherche : la carte
 * principale s'ouvre centree sur l'objet, a son zoom. Si aucune des cartes choisies ne le couvre, l'usager
 * choisit d'abord la carte d'arriere-plan parmi celles qui le couvrent.
 */
public class SelectionCoucheDialog {

	private final Activity activite;

	SelectionCoucheDialog(Activity activite) {
		this.activite = activite;
	}

	void go(final GotoAble objet) {
		final Geo_coords ancre = objet.getAnchor();
		// Without an anchor there is nothing to centre on, so nothing happens and no message is
		// shown.
		if (ancre == null) return;
		if (objet.isInCouchesVisiblesSelectionnees()) {
			aller(ancre, objet.getZoom());
			return;
		}
		// Only layers that cover the anchor at the object's own zoom are offered, so the chosen
		// background is sure to show the object once the map opens.
		final List<LayerDescriptor> couches = cartesCouvrant(ancre.wgs84, objet.getZoom());
		if (couches.isEmpty()) {
			MessageUsagerKt.warningUsager(activite, activite.getString(R.string.pas_de_couche_selectionne_visible));
			return;
		}
		String[] noms = new String[couches.size()];
		for (int i = 0; i < noms.length; i++) noms[i] = couches.get(i).getNom();
		new AlertDialog.Builder(activite)
				.setTitle(R.string.choisir_couche_arriere_plan)
				.setItems(noms, (dialog, i) -> {
					// Navigation happens only when setArrierePlan reports success; otherwise the
					// click leaves the user where they are.
					if (ModeleCartes.getInstance().getSelectionCouche().setArrierePlan(couches.get(i).getIndice(), ancre, objet.getZoom()))
						aller(ancre, objet.getZoom());
				})
				.setNegativeButton(R.string.annuler, null)
				.show();
	}

	/** Les cartes de fond que l'usager peut choisir et qui couvrent la position a ce zoom */
	static List<LayerDescriptor> cartesCouvrant(LocationCoordinate2D position, int zoom) {
		List<LayerDescriptor> cartes = new ArrayList<>();
		// The keys of the returned map are layer numbers and are resolved through layerHashMap;
		// numbers with no descriptor are skipped.
		for (Integer num : PyramidConfig.getListeCouchesTerritoire(position, zoom).keySet()) {
			LayerDescriptor couche = PyramidConfig.layerHashMap.get(num);
			// Transparent overlays and non-selectable layers are left out, because only an opaque
			// layer can serve as the background.
			if (couche != null && couche.isSelectionnable() && couche.isOpaque()) cartes.add(couche);
		}
		return cartes;
	}

	/** Reouvre la carte principale sur l'ancre (demarrage sur un centre explicite) */
	private void aller(Geo_coords ancre, int zoom) {
		ModeleCartes modele = ModeleCartes.getInstance();
		// The zoom and hot-start centre are stored in the model before the activity starts, so the
		// map can read them as it opens.
		modele.setZoomCourant(zoom);
		modele.setHotStart(ancre, true);
		Intent carte = new Intent(activite, TelvarelActivity.class);
		// With CLEAR_TOP, an existing TelvarelActivity in the back stack is brought forward and
		// the activities above it are closed, instead of a second map being stacked.
		carte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activite.startActivity(carte);
	}
}
