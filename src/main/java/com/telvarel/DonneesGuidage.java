/*
 * Keeps the spoken guidance messages attached to points of a track, and announces them while the
 * user moves along it. Entries live in infosGuidage, keyed by location key. Entries with a
 * non-empty message are copied into listeBalisesOrdonnées, sorted by distance along the track, and
 * that list must be rebuilt after the map changes. Call debutGuidage first, then guider with each
 * new position: guider takes the next beacon in the travel direction, pre-announces it inside its
 * trigger distance and speaks it when close enough. Changes are serialized to JSON and stored on
 * the trace file.
 */
package com.telvarel;

import com.telvarel.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DonneesGuidage {
	float dist_pre;
	float dist_min, dist_max;
	boolean sensParcours ;
	point_trace prochaineBalise;

	static final float HYSTERESIS = 10f;	// marge avant de repasser de PRE à ELOIGNE

	enum EtatBaliseGuidage { INIT, RAPPROCHE, ELOIGNE, PRE};

	final static Logger logger = Logger.getLogger(DonneesGuidage.class);

	/**
	 * One beacon: a position or a linked track point, the message to speak, a trigger distance and
	 * its own guidance state. Ordering and guidance read balise.dist, so an entry needs a linked
	 * point before it reaches the sorted list.
	 */
	static class GuidageBalise {
		LocationCoordinate2D loc2d;
		String messageAudio;
		byte typeBalise;
		float distanceDeclenchement;
		point_trace balise;
		byte sortie;
		byte nbSorties;

		// état pour la guidage
		EtatBaliseGuidage etat;

		GuidageBalise(LocationCoordinate2D loc, String msg, float dist, byte type) {
			loc2d = loc;
			balise = null;
			messageAudio = msg;
			distanceDeclenchement = dist;
			typeBalise = type;
			etat = EtatBaliseGuidage.INIT;
		}

		GuidageBalise(point_trace bal, String msg, float dist, byte type) {
			balise = bal;
			loc2d = bal.loc2d;
			messageAudio = msg;
			distanceDeclenchement = dist;
			typeBalise = type;
			etat = EtatBaliseGuidage.INIT;
		}

		void setMessage(String msg) { messageAudio = msg; }
		/**
		 * Values outside 0 to 500 are silently ignored and the previous distance is kept.
		 */
		void setDistanceDeclenchement(float dist) { if (dist >= 0 && dist <= 500) distanceDeclenchement = dist; }
		void setTypeBalise(byte tb) { typeBalise = tb; }
		void setPointTrace(point_trace p) { balise = p; }

		String getMessageAudio() { return messageAudio; }

		/**
		 * Buckets the trigger distance: 320 gives 3, 150 gives 2, 60 gives 1, and 40, 0 or a
		 * negative value gives 0.
		 */
		int codeDistance() {
			if (distanceDeclenchement > 0) {
				if (distanceDeclenchement >= 300) return 3;
				if (distanceDeclenchement >= 100) return 2;
				if (distanceDeclenchement >= 50) return 1;
			}
			return 0;
		}

		JSONObject toJSON() throws JSONException {
			JSONObject infosBalise = new JSONObject();

			// Uses balise when a point is linked, otherwise loc2d.
			LocationCoordinate2D loc = (balise != null) ? balise.loc2d : loc2d;
			infosBalise.put("latitude", loc.getLatitude());
			infosBalise.put("longitude", loc.getLongitude());
			infosBalise.put("message", messageAudio);
			infosBalise.put("distance", distanceDeclenchement);
			infosBalise.put("type", typeBalise);

			return infosBalise;
		}

		@Override
		public String toString() {
			if (balise != null)
				return "Balise etat : " + etat + " dist : " + balise.dist + " mes : " + messageAudio;
			else
				return "Balise etat : " + etat + " mes : " + messageAudio;
		}

		/**
		 * A missing message key makes getString throw JSONException. A missing distance gives NaN,
		 * and a missing type gives 0.
		 */
		static GuidageBalise createFromJSON(JSONObject json) throws JSONException {
			LocationCoordinate2D coor = new LocationCoordinate2D(json.optDouble("latitude"), json.optDouble("longitude"));
			GuidageBalise gb = new GuidageBalise(coor, json.getString("message"), (float) json.optDouble("distance"), (byte) json.optInt("type"));
			return gb;
		}

	}

	/**
	 * Several loc2d objects with the same getkey() share one slot, so a later put replaces the
	 * earlier beacon.
	 */
	HashMap<Long, GuidageBalise> infosGuidage = new HashMap<Long, GuidageBalise>();

	// ces deux variables, utilisées pour le guidage, doivent être tenues à jour dès qu'elles sont modifiées
	ArrayList<GuidageBalise> listeBalisesOrdonnées = new ArrayList<GuidageBalise>();
	GuidageBalise guidageProchaineBalise;

	Cont_trace latrace;

	DonneesGuidage() {
	}

	/**
	 * Entries from dg replace those with the same key. The sorted list is not rebuilt here.
	 */
	void add(DonneesGuidage dg) {
		infosGuidage.putAll(dg.infosGuidage);
	}

	DonneesGuidage(Cont_trace ct) {
		this();

		// Must be set before restoreFromString, which links beacons against this trace. Any
		// failure while restoring is swallowed and leaves the map as far as it got.
		latrace = ct;

		try {
			restoreFromString(((CD_Trace_file) ct.traceData).getInfosGuidage());
		} catch (Exception e) {
		}
	}

	GuidageBalise getDonneesGuidageBalise(point_trace pt) {
		return getDonneesGuidageBalise(pt, true);
	}

	/**
	 * With forcercréation, a missing entry is created with an empty message, 50 m and type 0,
	 * without rebuilding the sorted list, so it stays out of guidance until a message is set.
	 */
	GuidageBalise getDonneesGuidageBalise(point_trace pt, boolean forcercréation) {
		GuidageBalise gb = infosGuidage.get(pt.loc2d.getkey());
		if (gb  == null) {
			if (forcercréation) ajouterGuidageBalise(pt, "", 50, (byte) 0, false);
			gb = infosGuidage.get(pt.loc2d.getkey());
		}
		return gb;
	}

	/**
	 * Forward, it takes the first beacon strictly beyond the position; in reverse, the last one
	 * strictly before it. With distances 100, 250 and 400 at position 260, forward gives 400 with
	 * dist_pre 140, and reverse gives 250 with dist_pre 10. If no beacon is found, dist_pre
	 * becomes infinity.
	 */
	void evaluerProchaineBalise(float position_sur_trace) {
		logger.debug("evaluerProchaineBalise " + position_sur_trace);
		int i;
		if (sensParcours == true) {
			i = 0;
			while (i< listeBalisesOrdonnées.size() && position_sur_trace >= listeBalisesOrdonnées.get(i).balise.dist) i++;
			if (i < listeBalisesOrdonnées.size())
				guidageProchaineBalise = listeBalisesOrdonnées.get(i);
			else
				guidageProchaineBalise = null;
		}
		else {
			i = listeBalisesOrdonnées.size()-1;
			while (i>=0 && position_sur_trace <= listeBalisesOrdonnées.get(i).balise.dist) i--;
			if (i >=0)
				guidageProchaineBalise = listeBalisesOrdonnées.get(i);
			else
				guidageProchaineBalise = null;
		}
		if (guidageProchaineBalise != null)
			dist_pre =  Math.abs(guidageProchaineBalise.balise.dist - position_sur_trace);
		else
			dist_pre = Float.POSITIVE_INFINITY;

		if (guidageProchaineBalise != null) {
			logger.debug(guidageProchaineBalise.toString());
			logger.debug("Prochaine balise : " + i + " -> " + guidageProchaineBalise.balise.dist + " " + guidageProchaineBalise.getMessageAudio());
		}
	}

	void afficherListe() {
		for (int i = 0 ; i < listeBalisesOrdonnées.size(); i++) {
			logger.debug(i + " -> " + listeBalisesOrdonnées.get(i).balise.dist + " " + 
					listeBalisesOrdonnées.get(i).getMessageAudio() + " " +
					listeBalisesOrdonnées.get(i).balise.loc2d.getLatitude() +	" " +
					listeBalisesOrdonnées.get(i).balise.loc2d.getLongitude());
		}
	}

	/**
	 * Replaces the list with a fresh sort of all messaged beacons in ascending balise.dist. Any
	 * exception from the sort is discarded.
	 */
	void updateListeOrdonnée() {
		listeBalisesOrdonnées = new ArrayList<DonneesGuidage.GuidageBalise>();
		for (GuidageBalise gb : infosGuidage.values())
			if (gb.getMessageAudio().length() > 0) listeBalisesOrdonnées.add(gb);
		if (listeBalisesOrdonnées.size() > 1)
		try {
			Collections.sort(listeBalisesOrdonnées, new Comparator<GuidageBalise>() {
				@Override
				public int compare(GuidageBalise lhs, GuidageBalise rhs) {
					if (lhs.balise.dist > rhs.balise.dist) return 1;
					if (lhs.balise.dist < rhs.balise.dist) return -1;
					return 0;
				}
			});
		} catch (Exception e) {}
;	}

	/**
	 * Rebuilds the sorted list, then writes the whole map, empty-message entries included, to the
	 * trace file as JSON.
	 */
	void updateListeBalises() {
		updateListeOrdonnée();
		try {
			String s = toJSON().toString();
			logger.debug("updateListeBalises " + s);
			((CD_Trace_file) latrace.getCD()).setInfosGuidage(s);
		} catch (JSONException e) {
		}
	}

	/**
	 * The importer variants fill the map without rebuilding the list or saving, so several can be
	 * batched before one updateListeBalises.
	 */
	void importerGuidageBalise(Geo_loc pt, String message, float distance, byte type) {
		logger.debug("importerGuidageBalise " + pt + " " + message);
		if (message != null && message.length() > 0)
			infosGuidage.put(pt.wgs84.getkey(), new GuidageBalise(pt.wgs84, message, distance, type));
	}

	void importerGuidageBalise(point_trace pt, String message, float distance, byte type) {
		logger.debug("importerGuidageBalise " + pt + " " + message);
		if (message != null && message.length() > 0)
			infosGuidage.put(pt.loc2d.getkey(), new GuidageBalise(pt, message, distance, type));
	}

	void ajouterGuidageBalise(Geo_loc pt, String message, float distance, byte type) {
		logger.debug("ajouterGuidageBalise " + pt + " " + message);
		if (message != null && message.length() > 0) {
			infosGuidage.put(pt.wgs84.getkey(), new GuidageBalise(pt.wgs84, message, distance, type));
			updateListeBalises();
		}
	}

	void ajouterGuidageBalise(point_trace pt, String message, float distance, byte type) {
		ajouterGuidageBalise(pt, message, distance, type, true);
	}

	/**
	 * Unlike the Geo_loc variant, this one accepts an empty message, which keeps the entry out of
	 * the sorted list.
	 */
	void ajouterGuidageBalise(point_trace pt, String message, float distance, byte type, boolean avecupdateliste) {
		logger.debug("ajouterGuidageBalise " + pt + " " + message);
		if (message != null) {
			infosGuidage.put(pt.loc2d.getkey(), new GuidageBalise(pt, message, distance, type));
			if (avecupdateliste) updateListeBalises();
		}
	}

	/**
	 * Beacon selected by mark and moved by updateGuidageBalise, so mark must come first.
	 */
	GuidageBalise tmp;

	public void mark(Long key) {
		tmp = infosGuidage.get(key);
	}

	/**
	 * Re-keys the marked beacon under its new location. The sorted list and the saved JSON are not
	 * refreshed here.
	 */
	public void updateGuidageBalise(LocationCoordinate2D loc) {
		if (tmp != null) {
			infosGuidage.remove(tmp.loc2d.getkey());
			tmp.loc2d = loc;
			infosGuidage.put(loc.getkey(), tmp);
		}
	}

	void supprimerGuidageBalise(point_trace balise) {
		infosGuidage.remove(balise.loc2d.getkey());
		updateListeBalises();
	}

	JSONObject toJSON() throws JSONException {
		JSONObject infoTrace = new JSONObject();
		JSONArray infoGuidage = new JSONArray();

		GuidageBalise gb;
		for (Iterator<GuidageBalise> it = infosGuidage.values().iterator() ; it.hasNext() ;) {
			gb = it.next();
			infoGuidage.put(gb.toJSON());
		}
		infoTrace.put("infosGuidage", infoGuidage);
		return infoTrace;
	}

	// relie chaque balise au point navigable de la trace situé au même endroit
	void etablirLesLiens(Cont_trace latrace) {
		logger.debug(latrace.toString() + " " +latrace.data_segs.size() + " " + latrace.data_segs.get(0).size());
		for (Segment s : latrace.data_segs) {
			for (int i = 0 ; i < s.size(); i++) {
				point_trace p = s.get(i);
				logger.debug(p.toString() + "  " + p.isNavigable());
				if (p.isNavigable()) {
					GuidageBalise g = infosGuidage.get(p.loc2d.getkey());
					if (g != null) {
						g.setPointTrace(p);
					}					
				}
			}
		}
	}

	void restoreFromString(String s) {
		if (s != null && s.length() > 0) {
			try {
				JSONObject json = new JSONObject(s);
				JSONArray ja = (JSONArray) json.get("infosGuidage");
				for (int i = 0 ; i < ja.length() ; i++) {
					GuidageBalise gb = GuidageBalise.createFromJSON(ja.optJSONObject(i));
					infosGuidage.put(gb.loc2d.getkey(), gb);
				}

				etablirLesLiens(latrace);

				// Iterates over a copy of the keys so that entries can be removed from the map
				// during the loop. Beacons that found no navigable track point are dropped.
				ArrayList<Long> keys = new ArrayList<Long>(infosGuidage.keySet());
				for (int i = 0 ; i < keys.size() ; i++) {
					GuidageBalise gb = infosGuidage.get(keys.get(i));
					if (gb != null && gb.balise == null)
						infosGuidage.remove(keys.get(i));
				}
				updateListeOrdonnée();
				this.afficherListe();

			} catch (Exception e) {
				logger.debug(StringUtil.traceStackTrace(e));
			}
		}
	}

	/**
	 * If no beacon has a message, nothing is spoken, and sensParcours and guidageProchaineBalise
	 * keep their previous values. Otherwise, every beacon is reset to INIT before the first one is
	 * chosen.
	 */
	void debutGuidage(float position_sur_trace, boolean s) {
		updateListeOrdonnée(); 
		if (listeBalisesOrdonnées.size() > 0) {
			Guidage.getInstance();
			if (s) Guidage.getInstance().speak("Début de guidage normal.");
			else Guidage.getInstance().speak("Début de guidage inverse. Attention,  " +
					"les indications de guidages directionnelles seront peut-être erronées.");
			sensParcours = s;
			for (GuidageBalise gb : infosGuidage.values()) gb.etat = EtatBaliseGuidage.INIT;
			this.afficherListe();
			evaluerProchaineBalise(position_sur_trace);
		}
	}

	/**
	 * State machine per beacon: INIT sets the thresholds, RAPPROCHE waits for the trigger
	 * distance, PRE holds after the pre-announcement, and ELOIGNE tracks moving away. Reaching
	 * dist_min speaks the message and moves on to the next beacon.
	 */
	void guider(float position_sur_trace) {
		if (guidageProchaineBalise == null) return;

		boolean rapproche = false, eloigne = false;

		float dist_bal = Math.abs(guidageProchaineBalise.balise.dist - position_sur_trace);

		// 2 m dead band against position jitter: with dist_pre 100, a reading of 97 counts as
		// approaching and a reading of 99 changes nothing. dist_pre only moves when one of these
		// two branches fires.
		if (dist_bal < dist_pre-2) {
			logger.debug(guidageProchaineBalise.etat + " true false dist balise " + (int) dist_bal + "min : " + dist_min + " max : " + dist_max);
			rapproche = true;
			dist_pre = dist_bal;
		}
		else if (dist_bal > dist_pre+2) {
			logger.debug(guidageProchaineBalise.etat + " false true dist balise " + (int) dist_bal + "min : " + dist_min + " max : " + dist_max);
			eloigne = true;
			dist_pre = dist_bal;
		}

		// Evaluating from the beacon's own distance skips past it, because the next search is
		// strict.
		if (dist_bal <= dist_min) {
			logger.debug("Annonce : " + guidageProchaineBalise.getMessageAudio());
			Guidage.getInstance().speak(guidageProchaineBalise.getMessageAudio());
			guidageProchaineBalise.etat = EtatBaliseGuidage.INIT;
			// évaluer la prochaine balise
			evaluerProchaineBalise(guidageProchaineBalise.balise.dist);
		}
		else {
			switch (guidageProchaineBalise.etat) {
			case INIT:
				dist_pre = Math.abs(guidageProchaineBalise.balise.dist - position_sur_trace);
				// Trigger 50 gives dist_min max(16.67, 5), truncated to 16, and dist_max 70.
				// Trigger 0 gives dist_min 5.
				dist_min =  (int) Math.max(guidageProchaineBalise.distanceDeclenchement/3.0, 5.0);		// distance en dessous de laquelle il y a annonce sans attendre d'être à la distance de déclenchement
				dist_max = guidageProchaineBalise.distanceDeclenchement + 20.f;		// distance au-delà de laquelle un éloignement ramène à l'état initial
				guidageProchaineBalise.etat = EtatBaliseGuidage.RAPPROCHE;
				break;
			case RAPPROCHE:
				if (rapproche) {
					// A trigger of 0 pre-announces on the first approach step, whatever the
					// distance.
					if (dist_bal < guidageProchaineBalise.distanceDeclenchement || guidageProchaineBalise.distanceDeclenchement == 0) {
						// pre annonce
						String msg = String.format("Dans %d mètres, %s", (int) dist_bal, guidageProchaineBalise.getMessageAudio());
						logger.debug("pre annonce : " + msg);
						Guidage.getInstance().speak(msg);
						guidageProchaineBalise.etat = EtatBaliseGuidage.PRE;
					}
				}
				else if (eloigne) {
					guidageProchaineBalise.etat = EtatBaliseGuidage.ELOIGNE;
				}
				break;
			case ELOIGNE:
				if (rapproche) guidageProchaineBalise.etat = EtatBaliseGuidage.RAPPROCHE;
				else if (eloigne) {
					// Only moving away past dist_max gives up on this beacon and searches again
					// from the current position.
					if (dist_bal > dist_max) {
						guidageProchaineBalise.etat = EtatBaliseGuidage.INIT;
						evaluerProchaineBalise(position_sur_trace);
					}
				}
				break;
			case PRE:
				// Leaving PRE needs the trigger distance plus 10 m, so hovering near the trigger
				// does not repeat the pre-announcement.
				if (eloigne && dist_bal >= guidageProchaineBalise.distanceDeclenchement + HYSTERESIS)
					guidageProchaineBalise.etat = EtatBaliseGuidage.ELOIGNE;
				break;
			}
		}
	}
}
