/*
 * Keeps one GPS track, or route, as segments of points, plus a second model of terrain-model
 * altitudes for the profile. It also holds everything needed to record, follow, edit, show and
 * store that track. During recording, position fixes enter through setPosition, go through filtrer
 * to drop noise and redundant points, and reach enregistrer_pt and ajout_point, which update the
 * running totals and post an asynchronous save request. In follow mode, setPosition instead runs
 * controle_troncon to keep troncon_actif on the nearest leg, which drives the off-track sounds,
 * voice guidance and the info-button texts. Touch callbacks edit the point in pointEditeCour
 * within segmentCour. recalcul_totaux rebuilds every cached total from the points after structural
 * changes.
 */
package com.telvarel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.os.Message;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.widget.Toast;

import com.telvarel.analytics.Analytics;
import com.telvarel.common.presentation.FormattersKt;
import com.telvarel.common.presentation.SoundPlayer;
import com.telvarel.ign.itinerary.NewItineraryService;
import com.telvarel.settings.BooleanSetting;
import com.telvarel.settings.FloatSetting;
import com.telvarel.settings.IntSetting;
import com.telvarel.settings.data.SettingsRepository;
import com.telvarel.util.StringUtil;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.EntryPointAccessors;
import dagger.hilt.components.SingletonComponent;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ScheduledFuture;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ordering compares the descriptor's start dates. The overrides further down serve map touch
 * handling, centring on the track, and callbacks from the altimetry service.
 */
public class Cont_trace implements Comparable<Cont_trace>, delegation_touche_curseur, GotoAble, DelegationAltimetrie {
	public static final String RIGHT_ARROW = "\u2192";
	private static final Logger logger = Logger.getLogger(Cont_trace.class);
	/**
	 * Static, so a single exporter and a single itinerary animation are shared by every track
	 * instance.
	 */
	public static XmlTrace xmlTrace = new XmlTrace();
	public static AnimCalculItineraire animateur = new AnimCalculItineraire();
	/**
	 * The service is pulled from the application's singleton Hilt component through the entry
	 * point declared at the end of the class, because this object is created with new, not
	 * injected.
	 */
	private final NewItineraryService itineraryService = EntryPointAccessors.fromApplication(TelvarelApplication.getAppContext(), NewItineraryServiceEntryPoint.class)
		.itineraryService();
	/**
	 * Each element is a Segment, a list of point_trace. A model built by the ModeleTrace
	 * constructor always starts with one empty segment, so get(size() - 1) is valid on a new
	 * track.
	 */
	ModeleTrace data_segs;
	/**
	 * Same segment layout, filled segment by segment by consolider_altitude and retourAltimetrie
	 * with altitudes from the elevation service.
	 */
	ModeleTrace pts_profil;
	Vue_trace vue;
	/**
	 * Measurements of the leg currently followed: segment and point indices, endpoints O and D,
	 * length OD, along-track OPprime, cross-track PPprime, distance from track start dep_O, and
	 * the score cote.
	 */
	mesures_troncon troncon_actif;
	CD_Trace traceData; //champs DBA
	EtatPoints etatPoints;
	TypeTrace typeTrace;
	boolean pause;
	/**
	 * Points at the same object as troncon_actif only when a constructor runs. Later reassignments
	 * of troncon_actif in follow mode do not update it.
	 */
	mesures_troncon p_troncon_actif;

	/**
	 * Display state of each info button, indexed by button number minus one. maj_bt_info advances
	 * it modulo the number of views that button offers.
	 */
	int etat_bt_info[] = new int[4];


	boolean filtre;
	Suivi suivi;
	boolean modeImport; //mise à jour dynamique de contTrace ou import silencieux
	/**
	 * Start time of the track. activer_suivi overwrites it with the time of the fix at which
	 * following began, so the elapsed time and average speed in maj_bt_info count from that
	 * moment.
	 */
	Date t_top_dep;
	/**
	 * Along-track distance already covered when following started. maj_bt_info subtracts it to get
	 * the distance actually travelled while following.
	 */
	double dist_top_dep;
	//Variable de calcul d'altitude min et max et de denivellée
	private double altitudeMin;
	private double altitudeMax;
	/**
	 * Filter working values: d_0_1 is the new fix to pt_1, d_0_2 the new fix to pt_2, d_1_2 pt_1
	 * to pt_2. The dh_ variants mix in altitude, and d_cap sums heading changes since the last
	 * kept point.
	 */
	double d_0_1, dh_0_1;
	double alti_lisse;
	double alti_deniv, dhcour;
	int cpt;
	double d_0_2, dh_0_2;
	double d_1_2, dh_1_2;
	double d_cap, distfiltree;
	/**
	 * Sliding window of the live filter: pt_2 is the last point written, pt_1 the latest accepted
	 * fix, still waiting to be kept or dropped.
	 */
	Geo_loc pt_1, pt_2;
	private double aire;
	Segment segmentCour;
	Geo_loc pos_cour;
	TypeOutilTrace deplacerOuCreer = TypeOutilTrace.DEPLACER;
	DonneesGuidage donneesGuidage;
	boolean dragEnCour;
	int criteresFiltre;
	/**
	 * Screen position of the last sample fed to the filter during a freehand draw. touche_bouge
	 * measures the 16-pixel step against it.
	 */
	Point top_filtre;
	/**
	 * One-level undo for supprimerPoint: the removed point and the index it had. ajouterPoint
	 * restores it.
	 */
	int indiceDernierSupprime;
	point_trace dernierSupprime;
	point_trace pt_import_cour;
	boolean prem;
	int nb_points, nb_balises;
	/**
	 * Index of the interval with the highest speed, found by recalcul_totaux. getVitesses shows it
	 * plus two.
	 */
	private int iVmaxi;
	boolean sens_suivi_inverse;
	float k_filtre;
	boolean modif;
	long t_alti;
	StringBuffer val_cour;

	/**
	 * Restores a stored track. A file descriptor whose point containers already hold models lends
	 * them directly. Any failure, such as data not yet loaded or of another class, falls back to
	 * empty cloud models. Points start in EN_FLASH, so nothing is drawn until restaurerLesPoints
	 * loads them.
	 */
	Cont_trace(CD_Trace cdt) { //soit c'est l'image que j'ai en memoire, soit c'est la nouvelle trace
		logger.debug("restauration cdtrace " + cdt);
		if (cdt instanceof CD_Trace_file) {
			try {
				logger.debug("Constructeur 1");
				data_segs = (ModeleTraceCloud) ((CD_Trace_file) cdt).thePointsFile.data;
				pts_profil = (ModeleTraceCloud) ((CD_Trace_file) cdt).thePointsMNTFile.data;
			} catch (Exception e) { //restauration d'une trace existante mais non inflatée
				logger.debug("Constructeur 2");
				data_segs = new ModeleTraceCloud();
				pts_profil = new ModeleTraceCloud();
			}
		} else {
			logger.debug("Constructeur 3");
			data_segs = new ModeleTrace();
			pts_profil = new ModeleTrace();
		}

		vue = new Vue_trace(this);


		troncon_actif = new mesures_troncon();

		traceData = cdt;
		logger.debug("restauration cdtrace " + cdt.getVisible());
		etatPoints = EtatPoints.EN_FLASH;
		typeTrace = cdt.getTypeTrace();
		pause = false;
		p_troncon_actif = troncon_actif;//le troncon_actif a serialiser
		filtre = SettingsRepository.get(BooleanSetting.FILTER_GPS_LOCATIONS);
		suivi = Suivi.SUIVI_NON;
		modeImport = false;

		// Taken from the stored descriptor, so elapsed-time displays count from the original start
		// and not from the restore.
		t_top_dep = new Date(cdt.getDateDebut());

	}

	/**
	 * Creates a new in-memory track with no descriptor. traceData stays null, so title, colour,
	 * type and date accessors must not be used until ajouterALaBaseDesTraces attaches one.
	 */
	Cont_trace(TypeTrace tt) { //soit c'est l'image que j'ai en memoire, soit c'est la nouvelle trace
		t_top_dep = new Date();
		data_segs = new ModeleTraceCloud();
		pts_profil = new ModeleTraceCloud();

		typeTrace = tt;
		alti_deniv = 0;
		dhcour = 0;
		cpt = 0;
		distfiltree = 0.0;
		prem = true;

		etatPoints = EtatPoints.EN_MEMOIRE;
		troncon_actif = new mesures_troncon();

		vue = new Vue_trace(this);

		traceData = null;

		pause = false;
		p_troncon_actif = troncon_actif;//le troncon_actif a serialiser
		filtre = SettingsRepository.get(BooleanSetting.FILTER_GPS_LOCATIONS);
		suivi = Suivi.SUIVI_NON;
		modeImport = false;

	}

	/**
	 * Creates a new track in the given category and builds its file descriptor at once. The
	 * initial model (one empty segment) is written synchronously at the end, so the points
	 * container exists from the start.
	 */
	Cont_trace(TypeTrace tt, String catid) { //soit c'est l'image que j'ai en memoire, soit c'est la nouvelle trace
		t_top_dep = new Date();

		data_segs = new ModeleTraceCloud();
		pts_profil = new ModeleTraceCloud();


		typeTrace = tt;

		alti_deniv = 0;
		dhcour = 0;
		cpt = 0;
		distfiltree = 0.0;
		aire = 0.0;
		prem = true;

		etatPoints = EtatPoints.EN_MEMOIRE;
		troncon_actif = new mesures_troncon();

		vue = new Vue_trace(this);

		// The last argument is colour 0, meaning no track colour: getColor then falls back to the
		// category colour and then to the settings colour.
		traceData = new CD_Trace_file(this, catid, t_top_dep, true, typeTrace, ModeleCartes.getInstance().getZoomCourant(), 0);

		logger.debug("cd " + traceData + "cat " + traceData.categorie);
		pause = false;
		p_troncon_actif = troncon_actif;//le troncon_actif a serialiser
		//traceid est défini : on sauve dans le fichier de points
		filtre = SettingsRepository.get(BooleanSetting.FILTER_GPS_LOCATIONS);
		suivi = Suivi.SUIVI_NON;
		modeImport = false;
		sauverLesPointsDelegue();


	}

	public void setModeImport(boolean modeImport) {
		this.modeImport = modeImport;
	}

	public Vue_trace getVue() {
		return this.vue;
	}

	/**
	 * @param autre
	 * @return -1 si cette trace est plus proche que la trace autre; +1 si cette trace est plus loin que la trace autre
	 */
	int compareToPositionCourante(Cont_trace autre) {
		// Both distances are measured from the first point of each track (see getBaricentre) to
		// the screen centre. A track without points throws, is logged, and leaves its distance at
		// 0.
		double d1 = 0, d2 = 0;
		try {
			d1 = (Geo_coords.distance_de_wgs(getBaricentre().getWgs84(), Cont_ign.getInstance().coords_centre_ecran().wgs84));
			d2 = (Geo_coords.distance_de_wgs(autre.getBaricentre().getWgs84(), Cont_ign.getInstance().coords_centre_ecran().wgs84));
		} catch (NullPointerException e) {
			logger.warn("DRAW", "NPE");
		}
		// Truncating to long makes tracks whose distances differ by less than one unit compare as
		// equal. For example 10.4 against 10.9 gives diff 0.
		long diff = (long) (d1 - d2);
		return diff == 0 ? 0 : (diff < 0 ? -1 : 1);
	}

	boolean isPointDeCoupure() {
		// True when the edited point opens a segment other than the first, that is, it sits on a
		// break between two segments. segmentCour must be set whenever pointEditeCour is.
		if (pointEditeCour != null) {
			final int ix_s = data_segs.indexOf(segmentCour);
			final int ix_p = segmentCour.indexOf(pointEditeCour);
			if (ix_s >= 1 && ix_p == 0) {
				return true;
			}
		}
		return false;
	}

	boolean isSegmentable() {
		if (pointEditeCour != null) {
			// Mirrors the guard in diviserSegment: in a 6-point segment only indices 2, 3 and 4
			// qualify, so both halves keep at least two points.
			final int ix_p = segmentCour.indexOf(pointEditeCour);
			if (ix_p >= 2 && ix_p < segmentCour.size() - 1) return true;
			return false;
		}
		return false;
	}

	boolean isPointOuSegmentSupprimable() {
		if (pointEditeCour != null) {
			final int ix_s = data_segs.indexOf(segmentCour);
			final int ix_p = segmentCour.indexOf(pointEditeCour);
			// Three deletable cases: the first segment still has more than two points; the point
			// opens a later segment (which leads to the join-or-delete dialog); or an interior
			// point of a later segment that has more than two points.
			if (ix_s == 0 && segmentCour.size() > 2 || ix_s >= 1 && ix_p == 0 || ix_s >= 1 && ix_p > 0 && segmentCour.size() > 2)
				return true;
			return false;
		}
		return false;
	}

	/**
	 * Set when touche_lache requests an itinerary. While true, onDraw shows the calculation
	 * animation at the edited point instead of the track. Clearing it is up to whoever calls
	 * setCalculItiEnCours.
	 */
	private boolean calculItiEnCours = false;

	boolean getCalculItiEnCours() {
		return calculItiEnCours;
	}

	public void setCalculItiEnCours(boolean ef) {
		calculItiEnCours = ef;
	}

	double getAltitudeMax() {
		return altitudeMax;
	}

	double getAltitudeMin() {
		return altitudeMin;
	}

	void setDateDebut(Date dateDebut) {

		// A null date means now. The local copy and the descriptor are kept in step.
		if (dateDebut == null) dateDebut = new Date();
		this.t_top_dep = dateDebut;
		traceData.setDateDebut(dateDebut);

	}

	@Override
	public Geo_coords getAnchor() {
		// Uses the model's getFirstPoint, which skips empty segments. Returns null for a track
		// without points.
		point_trace pt = data_segs.getFirstPoint();
		if (pt != null) return new Geo_coords(pt.loc2d);
		return null;
	}

	@Override
	public int getZoom() {
		// Falls back to the current map zoom for a track that has no descriptor yet.
		return (traceData != null) ? traceData.getZoom() : ModeleCartes.getInstance().getZoomCourant();
	}

	@Override
	public boolean isInCouchesVisiblesSelectionnees() {
		boolean result = false;
		// A track with no points throws on loc2d. That is logged and reported as not in a visible
		// layer.
		try {
			result = ModeleCartes.getInstance().isLocationInCouchesVisibleSelectionnees(data_segs.getFirstPoint().loc2d, getZoom());
		} catch (Exception e) {
			logger.trace("isInCouchesVisiblesSelectionnees : trace incohérente (pas de points) " + getTitre() + "(" + getFileName() + ")");
		}

		return result;
	}

	public boolean isInCouchesVisiblesAR(int ar) {
		// Needs at least one point: getFirstPoint returns null for an empty model, and loc2d is
		// read on it.
		return ModeleCartes.getInstance().isLocationInCouchesVisibleAR(data_segs.getFirstPoint().loc2d, ar);
	}

	public boolean isTraceIGNRecherche() {
		return getCategorieId().equals("TRACES_EL_RECHERCHE") || getCategorieId().equals("TRACES_ESPACE_LOISIR");
	}

	point_trace getFirstPoint() {
		point_trace result = null;
		// Looks only at the first segment, unlike data_segs.getFirstPoint. If that segment is
		// empty the exception is logged and null is returned.
		try {
			result = data_segs.get(0).get(0);
		} catch (Exception e) {
			logger.warn("DRAW", "Exception: " + e);
		}
		return result;
	}

	boolean pointsDisponibles() {
		logger.debug("pointsDisponibles " + (data_segs != null ? data_segs.nbPoints() : null));
		return data_segs != null && !data_segs.isVide();
	}

	/**
	 * @param seg_cour
	 * @param pt_cour
	 * @param pt_behind
	 * @return 1 si le point pt_cour est en avant du tronçon suivi,
	 * 0 (2 en suivi inverse) si le point pt_cour est sur le tronçon suivi, -1 sinon
	 */
	int placeTroncon(Segment seg_cour, point_trace pt_cour, point_trace pt_behind) {
		// Compares (segment index, point index) pairs in order against the active leg: the segment
		// difference decides, and the point difference only breaks a tie.
		final int ix_p = seg_cour.indexOf(pt_cour), ix_s = data_segs.indexOf(seg_cour);

		final int x = pt_cour.cgp.x - Cont_ign.getInstance().getXOrigineEcran(true), y = pt_cour.cgp.y - Cont_ign.getInstance().getYOrigineEcran(true);

		// In reverse following the order is mirrored, and the point difference is shifted by one.
		// With the active leg at segment 0, point 5: point 4 gives 0 and returns 2, point 3 gives
		// 1 and returns 1, point 5 gives -1 and returns -1.
		if (sens_suivi_inverse) {
			final int diff = troncon_actif.ix_s - ix_s;
			final int diff2 = diff != 0 ? diff : troncon_actif.ix_p - ix_p - 1;
			if (diff2 > 0) return 1;
			else if (diff2 == 0) return 2;
		} else {
			final int diff = ix_s - troncon_actif.ix_s;
			final int diff2 = diff != 0 ? diff : ix_p - troncon_actif.ix_p;
			if (diff2 > 0) return 1;
			else if (diff2 == 0) return 0;
		}
		return -1;
	}

	void setTypeTrace(TypeTrace tt) {
		// The descriptor is only written when the type actually changes. traceData must not be
		// null.
		if (this.typeTrace != tt) {
			this.typeTrace = tt;
			traceData.setTypeTrace(tt);
		}
	}

	TypeTrace getTypeTrace() {
		return typeTrace;
	}

	public int getColor() {
		// Colours are palette codes, not ARGB, and 0 means unset at each level. The chain is
		// track, then category, then settings, and the final code is resolved through the map
		// palette.
		int result = traceData.getColorTrace();
		logger.verbose("COLOR", "Track color: " + result);
		if (result == 0) { //lecture couleur pour categorie
			result = traceData.categorie.getCodeColor();
			logger.verbose("COLOR", "Category color: " + result);
		}
		if (result == 0) { //lecture couleur globale ds les settings
			result = SettingsRepository.get(IntSetting.TRACK_COLOR);
			logger.verbose("COLOR", "Settings color: " + result);
		}
		return ModeleCartes.getInstance().getPaletteCouleur().getColor(result);
	}

	public long getColorAsLong() {
		// Converts the ARGB int into the 16-bits-per-channel long layout described at
		// colorIntARGBToLongABGR.
		return colorIntARGBToLongABGR(getColor());
	}

	int getColorComp() {
		// XOR with 0xffffff inverts the red, green and blue bits and keeps alpha. For example
		// 0xFF00FF00 gives 0xFFFF00FF.
		return getColor() ^ 0xffffff;
	}

	void setCodeColor(int couleur) {
		// The current zoom is stored with the colour, and getZoom later reads it back.
		traceData.setColorTrace(couleur);
		traceData.setZoom(ModeleCartes.getInstance().getZoomCourant());
	}

	/**
	 * @return this.traceData.getColorTrace();
	 */
	int getCodeColor() {
		return traceData.getColorTrace();
	}

	void repriseEnregistrement() {
		//Si la position courante est éloignée du dernier point, on crée un nouveau segment
		LocationCoordinate2D dernier;
		// An empty model makes getLastPoint return null, so reading loc2d throws. That case
		// resumes without a new segment.
		try {
			dernier = data_segs.getLastPoint().loc2d;
		} catch (Exception e) {
			dernier = null;
			logger.warn("DRAW", "Exception: " + e);
		}
		Geo_loc pos_cour = Position.getInstance().getPosition();

		// Needs a current fix: loc is dereferenced below without a null check.
		Location loc = pos_cour.gps_gsm;

		if (dernier != null) {
			float NewTab[] = new float[1];
			Geo_coords.distanceBetween(loc.getLatitude(), loc.getLongitude(), dernier.getLatitude(), dernier.getLongitude(), NewTab);
			// Any non-zero distance from the last recorded point opens a new segment. The filter
			// is reset so the gap made during the pause is neither drawn as a leg nor used as a
			// filter baseline.
			if (NewTab[0] > 0) {
				logger.trace("Reprise sortie de pause avec nouveau segment");
				ajouterSegment();
				resetFiltre();
				final point_trace ptf = new point_trace(pos_cour.wgs84, pos_cour.getAltitudeCorrigee(), pos_cour.gps_gsm.getTime());
				// Appends under the same lock that the models' cloner holds while it iterates
				// segments, so a copy never sees half an append.
				synchronized (MyScrollView.mutex) {
					ajout_point(ptf, true);
				}
			}
		} else {
			logger.trace("Reprise sortie de pause sans nouveau segment");
		}
	}

	void miseAJourCadreLatitudeLongitude(double lat, double lng) {
		// Only widens the box. Moving a point inward leaves the old extent until recalcul_totaux
		// resets the bounds.
		data_segs.lat_max = Math.max(data_segs.lat_max, lat);
		data_segs.lat_min = Math.min(data_segs.lat_min, lat);
		data_segs.long_max = Math.max(data_segs.long_max, lng);
		data_segs.long_min = Math.min(data_segs.long_min, lng);
	}

	void ajout_point(point_trace ptf, boolean miseajour) {
		logger.debug("ajout_point " + ptf.toString());
		// Appends to the selected segment, or to the last segment when none is selected. The model
		// must therefore contain at least one segment.
		Segment seg = segmentCour;
		if (seg == null) seg = data_segs.get(data_segs.size() - 1);

		if (this.typeTrace == TypeTrace.ROUTE) {
			ptf.setNavigable(true);
		}
		seg.add(ptf);
		miseAJourCadreLatitudeLongitude(ptf.loc2d.getLatitude(), ptf.loc2d.getLongitude());
		nb_points++;
		// With miseajour the UI is refreshed and an asynchronous save is requested on every point.
		// Callers that add points in bulk pass false and save once at the end.
		if (miseajour) {
			maj_info();
			sauverLesPoints(false);

		}
	}

	void enregistrer_pt(Geo_loc pt, double dt, double distance) {
		double alti = 0.0;
		// An import keeps the raw altitude of the source. A live fix stores the corrected
		// altitude.
		point_trace ptf = new point_trace(pt.wgs84, modeImport ? pt.getAltitude() : pt.getAltitudeCorrigee(), pt.gps_gsm.getTime());
		ptf.setNavigable(pt.navigable);
		// Refresh and save are skipped during import and during a freehand draw. touche_lache
		// saves once when the drag ends.
		ajout_point(ptf, !modeImport && !magicEdit);
		if (ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.isEnregistrementTraceEncour())
			logger.trace("enregistrer point : " + pt + " dt = " + dt + " dist = " + distance + " Vit = " + (distance / dt * 3.6));

		data_segs.duree += dt;
		data_segs.dist_tot += distance;
		// Speed limit used by filtrer to reject jumps. It is 80 for the first 60 s, then ten times
		// the average speed with a floor of 20. Example: 600 over 120 s gives an average of 5 and
		// a limit of 50.
		data_segs.Vseuil = (data_segs.duree > 60) ? Math.max(data_segs.dist_tot / data_segs.duree * 10, 20) : 80;
		if (dt > 0) {
			data_segs.Vmaxi = Math.max(data_segs.Vmaxi, distance / dt);
		}
		alti = pt.getAltitude();
		// Climb and descent use hysteresis: the reference altitude only moves once the change
		// exceeds SEUIL_DENIV. From 100, a fix at 103 is ignored and 107 adds +7 and becomes the
		// new reference. Fixes without altitude, or below 0, are skipped.
		if (pt.gps_gsm.hasAltitude() && alti >= 0) {
			if (prem) alti_deniv = alti;
			else {
				double dhraw = Math.abs(alti - alti_deniv);
				if (dhraw > SEUIL_DENIV) {
					if (alti - alti_deniv > 0) data_segs.deniv_posi += (alti - alti_deniv);
					else data_segs.deniv_neg += (alti - alti_deniv);
					alti_deniv = alti;
				}
			}
			prem = false;
		}
	}

	/**
	 * SEUIL_DENIV is the smallest altitude change counted. In recalcul_totaux and calculDenivMNT,
	 * a change of SEUIL_DENIV_MAXI or more is not counted but still moves the reference.
	 */
	public static final double SEUIL_DENIV = 5;
	public static final double SEUIL_DENIV_MAXI = 500;

	public static final float SEUIL_ENTRE_SEGMENT = 0;


	public void setPosition(Geo_loc pos_cour) {


		// Following and recording are exclusive: while following, fixes are never recorded into
		// this track.
		if (suivi != Suivi.SUIVI_NON) {
			// controle_troncon may return a different object, so the result must be stored back
			// for the later reads of troncon_actif below.
			troncon_actif = controle_troncon(troncon_actif, pos_cour);
			this.pos_cour = pos_cour;
			vue.construireLesPath(true);
			maj_info();
			double eca_seuil = SettingsRepository.get(FloatSetting.DISTANCE_FROM_TRACK);
			if (eca_seuil > 0) {
				if (suivi == Suivi.SUIVI_ROUTE && donneesGuidage == null) {
					// OPprime minus OD is negative while the position is still before the end of
					// the leg. Example: OD 200, OPprime 180, threshold 30 gives -20, inside the
					// alert band. alerte_WP latches so the sounds play once per approach.
					double ecart_route = troncon_actif.OPprime - troncon_actif.OD;
					if (ecart_route > -eca_seuil && ecart_route < 0 && troncon_actif.OD > 0) {
						if (!alerte_WP) {
							SoundPlayer.play(R.raw.son_corne_brume);
							SoundPlayer.play(R.raw.son_sifflet_brume);
							alerte_WP = true;
						}
					} else {
						alerte_WP = false;
					}

				} else if (suivi == Suivi.SUIVI_TRACE) {
					// At most one sound every 10 s. A negative PPprime is the side maj_bt_info
					// labels gauche_route and plays the horn; a positive one plays the whistle.
					if (t_ecart_route == 0 || (t_ecart_route - System.currentTimeMillis()) < -10000) {
						if (troncon_actif.PPprime < -eca_seuil) {
							SoundPlayer.play(R.raw.son_corne_brume);
							t_ecart_route = System.currentTimeMillis();
						} else if (troncon_actif.PPprime > eca_seuil) {
							SoundPlayer.play(R.raw.son_sifflet_brume);
							t_ecart_route = System.currentTimeMillis();

						}
					}
				}
			}
			//Guidage vocal
			if (donneesGuidage != null) {
				// Guidance takes the distance covered from the start; in reverse it takes the
				// total length minus that distance.
				if (!sens_suivi_inverse)
					donneesGuidage.guider((float) (troncon_actif.dep_O + troncon_actif.OPprime));
				else
					donneesGuidage.guider((float) data_segs.getLongueur() - (float) (troncon_actif.dep_O + troncon_actif.OPprime));
			}
		} else if (modeImport || (ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.isEnregistrementTraceEncour() && !pause)) {

			if (filtre) {
				logger.debug("avec filtrage");
				filtrer(pos_cour);
			} else {
				long dt = 0L;
				if (pt_1 != null) {
					// Long division: the milliseconds are truncated to whole seconds before
					// enregistrer_pt uses them for speed.
					dt = (pos_cour.gps_gsm.getTime() - pt_1.gps_gsm.getTime()) / 1000;
					d_0_1 = pos_cour.distanceTo(pt_1.gps_gsm);
				}
				enregistrer_pt(pos_cour, dt, d_0_1);
				pt_1 = pos_cour;
			}
			vue.construireLesPath(false);

		}
	}

	Cont_trace inverser() {
		// The two-argument constructor creates and stores a new descriptor in the same category.
		// Models are then replaced by reversed copies and pushed into the new descriptor's
		// containers.
		Cont_trace trace = new Cont_trace(typeTrace, getCategorieId());
		trace.data_segs = data_segs.inverser();
		trace.pts_profil = pts_profil.inverser();
		((CD_Trace_file) trace.traceData).majDataPoints(trace.data_segs);
		((CD_Trace_file) trace.traceData).majDataPointsMNT(trace.pts_profil);

		trace.vue = new Vue_trace(trace);
		trace.setTitre(getTitre() + " (" + (TelvarelApplication.getInstance().getString(R.string.label_inverser_traces)) + ")");
		((CD_Trace_file) trace.getCD()).setInfosGuidage(((CD_Trace_file) trace.getCD()).getInfosGuidage());
		// Totals are rebuilt from the reversed points, since the plain ModeleTrace.inverser does
		// not copy them.
		trace.recalcul_totaux();

		for (Segment seg : trace.data_segs) {
			for (point_trace pt : seg) {
				// Only interior navigable points carry beacons. The lookup uses this trace's
				// donneesGuidage, which must already exist when such points are present.
				if (pt.isNavigable() && !isExtremiteSegment(pt, seg)) {
					DonneesGuidage.GuidageBalise value = donneesGuidage.getDonneesGuidageBalise(pt, false);
					if (value != null) {
						// Beacon types above 1 are kept. Types 0 and 1 are swapped by 1 - type,
						// since a reversed path crosses the point the other way. The message gets
						// a review marker appended.
						trace.getDonneesGuidage().ajouterGuidageBalise(pt, value.messageAudio + " à revoir", value.distanceDeclenchement, (byte) (value.typeBalise > 1 ? value.typeBalise : 1 - value.typeBalise));
					}
				}
			}
		}
		return trace;
	}

	void ajouterALaBaseDesTraces(String file_cat, String id_cat, String sTitre, String sSousTitre, String sDetail, boolean migrate, Date ddeb, int colorTrace) {

		// The descriptor is built from file_cat. Until the title setters below run, it carries
		// only the creation values.
		traceData = new CD_Trace_file(this, file_cat, t_top_dep, true, typeTrace, ModeleCartes.getInstance().getZoomCourant(), colorTrace);
		// While the points are written, the static id lets restaurerLesPoints, if triggered by the
		// descriptor, return at once without loading over the in-memory model. It is reset to -1
		// afterwards.
		traceNaissanteId = traceData.traceid;
		sauverLesPointsDelegue(traceNaissanteId);
		setDateDebut(ddeb);
		traceNaissanteId = -1;

		setTitre(sTitre);
		setSousTitre(sSousTitre);
		setInfosDetail(sDetail);
		if (migrate) {
			((CD_Trace_file) traceData).migrateToCloud();
		}
	}

	void sauvegarderLaTrace() {
		sauverLesPointsDelegue();
	}

	String getFileName() {
		// Base name of the plain storage files: the same name plus ".modeletrace" for points, or
		// "_MNT.modeletrace" for the profile, in the trace cache directory.
		return "t" + traceData.traceid;
	}

	boolean reparerFichierModeleTrace() {
		logger.trace("Essai de reparation d'un fichier modeleTrace : " + getFileName());
		boolean result = false;
		File file_cour = null;
		try {
			// Reads the whole file into a buffer with 82 spare bytes: two marker bytes plus 80
			// zero bytes.
			file_cour = new File(ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.cacheDir, getFileName() + ".modeletrace");
			FileInputStream file = new FileInputStream(file_cour);
			int taille = (int) file_cour.length();
			byte[] buffer_lecture = new byte[taille + 82];
			file.read(buffer_lecture, 0, taille);
			file.close();
			// Only a file whose last byte is 'p' is patched and rewritten. Any other ending
			// returns false. An empty file throws on index -1, which is caught and returns false.
			if (buffer_lecture[taille - 1] == 'p') {
				buffer_lecture[taille] = (byte) 'x';
				buffer_lecture[taille + 1] = (byte) 'x';
				for (int i = 0; i < 80; i++) {
					buffer_lecture[taille + 2 + i] = 0;
				}
				FileOutputStream outs = new FileOutputStream(file_cour);
				outs.write(buffer_lecture);
				outs.close();
				result = true;
				logger.trace("réparation de " + getFileName() + "réussie");
			}
		} catch (Exception e) {
			logger.warn("DRAW", "Exception: " + e);
		}

		return result;
	}

	public DonneesGuidage getDonneesGuidage() {
		// Created lazily. Callers that may run before any guidance exists should go through this
		// getter rather than the field.
		if (donneesGuidage == null) donneesGuidage = new DonneesGuidage(this);
		return donneesGuidage;
	}

	public void setDonneesGuidage(DonneesGuidage dg) {
		// Rebinds the guidance data to this track and rebuilds its beacon list. dg must not be
		// null.
		donneesGuidage = dg;
		donneesGuidage.latrace = this;
		donneesGuidage.updateListeBalises();
	}

	boolean restaurerLesPoints() {

		logger.debug("restaurerLesPoints traceid " + traceData.traceid + " traceNaissanteId " + traceNaissanteId);
		// Skips loading for a track that ajouterALaBaseDesTraces is writing right now.
		if (traceData.traceid == traceNaissanteId) return true;
		etatPoints = EtatPoints.EN_RESTAURATION;
		boolean ok = true;
		boolean done = false;
		// The loop runs at most twice in the usual case: an EOFException that
		// reparerFichierModeleTrace patches sets ok back to true, so done stays false and the read
		// is tried again. Any other failure ends the loop with ok false and leaves the state in
		// EN_RESTAURATION.
		do {
			try {

				if (this.data_segs instanceof ModeleTraceCloud) {
					final CD_Trace_file cdt = (CD_Trace_file) traceData;
					cdt.thePointsFile.loadContentLocal();
					data_segs = (ModeleTraceCloud) cdt.thePointsFile.data;
					if (donneesGuidage == null) donneesGuidage = new DonneesGuidage(this);
				} else {
					File file_cour = new File(ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.cacheDir, getFileName() + ".modeletrace");
					ModeleTrace data_segs_tmp = data_segs.loadFromFile(file_cour);
					// A null result from loadFromFile keeps the current model instead of replacing
					// it with nothing.
					if (data_segs_tmp != null) data_segs = data_segs_tmp;
				}
				// Drops empty segments and recalculates each point before a fresh view is built on
				// the cleaned model.
				data_segs.fsck();
				vue = new Vue_trace(this);

				if (Cont_liste_traces.cont_liste_traces != null)
					Cont_liste_traces.cont_liste_traces.updateView();

				done = true;
			} catch (Exception e) {
				ok = false;
				//fichier tronqué : nouvelle lecture après réparation
				if (e instanceof EOFException && reparerFichierModeleTrace()) ok = true;
				done = !ok;
				logger.trace(StringUtil.traceStackTrace(e));
			} finally {
				if (ok) {
					etatPoints = EtatPoints.EN_MEMOIRE;
				}

			}
		} while (!done);

		// Screen positions and totals are only rebuilt when the main points loaded.
		if (ok) {
			init_a_resolution();
			recalcul_totaux();
		}
		logger.debug("apres recalcul_totaux");
		//restauration points du MNT
		try {
			if (this.pts_profil instanceof ModeleTraceCloud) {
				final CD_Trace_file cdt = (CD_Trace_file) traceData;
				cdt.thePointsMNTFile.loadContentLocal();
				pts_profil = (ModeleTraceCloud) cdt.thePointsMNTFile.data;
				logger.debug("apres mnt 1");
			} else {
				File file_cour = new File(ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.cacheDir, getFileName() + "_MNT.modeletrace");
				ModeleTrace data_segs_tmp = pts_profil.loadFromFile(file_cour);
				if (data_segs_tmp != null) pts_profil = data_segs_tmp;
				logger.debug("apres mnt 2");
			}

		} catch (Exception e) {
			logger.trace("restaurerLesPointsMNT : " + e + "  " + getTitre());
		}
		return ok;
	}

	ModeleTrace getModeleFromFile() {
		ModeleTrace pts = null, pts2 = null;
		// The cloud branch reloads both containers from local storage and never touches data_segs.
		if (data_segs != null && this.data_segs instanceof ModeleTraceCloud) {
			final CD_Trace_file cdt = (CD_Trace_file) traceData;
			cdt.thePointsFile.loadContentLocal();
			cdt.thePointsMNTFile.loadContentLocal();
			pts = (ModeleTraceCloud) cdt.thePointsFile.data;
			try {
				pts2 = (ModeleTraceCloud) cdt.thePointsMNTFile.data;
				AltiMinMax ampl_alti1 = pts.getAltiMinMaxLongueur();
				AltiMinMax ampl_alti2 = pts2.getAltiMinMaxLongueur();
				// Prefers the terrain profile when the recorded altitudes vary by 1 or less but
				// the profile's vary by more. Example: recorded range 0, profile range 120, so the
				// profile is returned. A missing profile throws and is ignored.
				if (!(Math.abs(ampl_alti1.alti_max - ampl_alti1.alti_min) > 1.0) && Math.abs(ampl_alti2.alti_max - ampl_alti2.alti_min) > 1.0) {
					//si l'altitude des points est constante et que celle du MNT varie,
					//alors on prend la trace du MNT
					pts = pts2;
				}
			} catch (Exception e) {
			}
		} else {
			try {
				File file_cour = new File(ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.cacheDir, getFileName() + ".modeletrace");
				// Plain branch: deserialises the points file directly and returns null on any
				// failure.
				ObjectInputStream fss = new ObjectInputStream(new FileInputStream(file_cour));
				pts = (ModeleTrace) fss.readObject();
				fss.close();
			} catch (Exception e) {
				pts = null;
				logger.trace("Probleme getModeleFromFile " + e);
			}
		}
		return pts;
	}

	void sauverLesPoints(boolean force) {
		final Mag_reperes_traces_file mag = (Mag_reperes_traces_file) ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
		try {
			// Asynchronous: the request carries this track and a force flag in arg1. Nothing is
			// sent when the storage messenger is not bound.
			if (mag.mMessenger != null)
				//demande de sauvegarde de la trace
				mag.mMessenger.send(Message.obtain(null,
					Mag_reperes_traces_file.REQUETE_ENREGISTRER_TRACE, force ? 1 : 0, 0, this));
		} catch (RemoteException e) {
			logger.debug(e.toString());
		}
	}

	void sauverLesPointsDelegue() {
		// Synchronous write: a cloud descriptor receives the model through its container, and any
		// other descriptor gets a serialised file.
		if (traceData instanceof CD_Trace_file) {
			logger.debug("sauverLesPointsDelegue appelle thePointsFile.update(data_segs) taille : " + data_segs.size());
			((CD_Trace_file) traceData).thePointsFile.update(data_segs);
		} else {
			File file_cour = new File(ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.cacheDir, getFileName() + ".modeletrace");
			data_segs.save(file_cour);
		}
	}

	void sauverLesPointsMNT() {
		// Nothing to write before any profile exists.
		if (pts_profil != null) {
			if (traceData instanceof CD_Trace_file) {
				((CD_Trace_file) traceData).thePointsMNTFile.update(pts_profil);
			} else {
				File file_cour = new File(ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.cacheDir, getFileName() + "_MNT.modeletrace");
				pts_profil.save(file_cour);
			}
		}
	}

	void sauverLesPointsDelegue(int id_trace) {
		// Always writes a plain file named after the given id, whatever the descriptor type. The
		// log line reads the first segment, so the model must contain one.
		final String tn = "t" + id_trace + ".modeletrace";
		logger.debug("sauverLesPointsDelegue : " + tn + " " + data_segs.size() + " " + data_segs.get(0).size());
		File file_cour = new File(ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.cacheDir, tn);
		data_segs.save(file_cour);
	}

	void removeFilePoint() {
		// Deletes both plain files. Missing files and failures are ignored.
		try {
			File file_cour = new File(ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.cacheDir, getFileName() + ".modeletrace");
			logger.debug("removeFilePoint " + file_cour.getPath());
			file_cour.delete();
			file_cour = new File(ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.cacheDir, getFileName() + "_MNT.modeletrace");
			logger.debug("removeFilePoint " + file_cour.getPath());
			file_cour.delete();
		} catch (Exception e) {
			logger.trace("removeFilePoint " + e);
		}
	}

	void delete() {
		// Local point files go first, then the descriptor itself.
		logger.trace("delete trace id : " + getFileName());
		removeFilePoint();
		traceData.delete();
	}

	String getDuree() {
		String result = "--:--";
		if (data_segs != null) {
			// Splits the recorded seconds into days, hours, minutes and seconds. Example: 90061
			// gives "1j 1h 1m 1s". Days are left out when zero.
			final int d = (int) data_segs.duree;
			final int j = d / (3600 * 24);
			final int h = (d % (3600 * 24)) / 3600;
			final int m = ((d % (3600 * 24)) % 3600) / 60;
			final int s = ((d % (3600 * 24)) % 3600) % 60;
			StringBuffer sb = new StringBuffer();
			if (j != 0) sb.append(j + "j ");
			result = sb.append(h + "h ").append(m + "m ").append(s + "s").toString();
		}

		return result;

	}


	/**
	 * @return the nb_pts
	 */
	int getNbPoints() {
		// Counts the points directly instead of trusting nb_points, which only accumulates.
		int nbPoint = 0;
		for (Segment seg : data_segs) {
			nbPoint += seg.size();
		}
		return nbPoint;
	}

	String getDistance() {
		this.miles = SettingsRepository.get(BooleanSetting.SHOW_NAUTICAL_MILES);

		// Refreshes the nautical-miles flag from settings. The unit choice itself is left to the
		// shared formatter.
		return FormattersKt.toDistance(data_segs.dist_tot);
	}

	String getPerimetre() {
		this.miles = SettingsRepository.get(BooleanSetting.SHOW_NAUTICAL_MILES);

		return FormattersKt.toDistance(getPerimeter());
	}

	double getPerimeter() {
		this.miles = SettingsRepository.get(BooleanSetting.SHOW_NAUTICAL_MILES);

		// Path length plus the straight closing line from the last point back to the first.
		// Example: dist_tot 900 with ends 100 apart gives 1000. With no points the closing term is
		// 0.
		final point_trace pt1 = data_segs.getFirstPoint();
		final point_trace pt2 = data_segs.getLastPoint();
		double d = pt1 != null && pt2 != null ? Geo_coords.distance_de_wgs(pt1.loc2d, pt2.loc2d) : 0;
		return data_segs.dist_tot + d;
	}

	private boolean miles = SettingsRepository.get(BooleanSetting.SHOW_NAUTICAL_MILES);

	String getDistanceDepuisDebut(point_trace pt) {
		this.miles = SettingsRepository.get(BooleanSetting.SHOW_NAUTICAL_MILES);
		// Sums straight-line steps in point order, including the jump from one segment's end to
		// the next segment's start. It stops after the point identical to pt; if pt is never
		// found, the full length with the jumps is returned.
		double dist = 0.0;
		final point_trace pt1 = data_segs.getFirstPoint();
		if (pt1 != null) {
			point_trace cour = pt1, prec;
			boolean fini = false;
			for (Segment seg : data_segs) {
				if (fini) break;
				for (point_trace pt_cour : seg) {
					if (fini) break;
					prec = cour;
					cour = pt_cour;
					dist += Geo_coords.distance_de_wgs(prec.loc2d, cour.loc2d);
					fini = cour == pt;
				}
			}
		}
		return FormattersKt.toDistance(dist);
	}

	String getSurface() {
		// aire is produced by recalcul_totaux and is stale until that has run.
		return FormattersKt.toSurface(aire);
	}

	String getLongueur() {
		// Sums the segments' own lengths, then shows kilometres with two decimals. This is
		// computed separately from dist_tot.
		return String.format("%.2f km", data_segs.getLongueur() / 1000.0);
	}

	String getDenivelee() {
		// Both models keep descent as a negative sum, hence the separate "+" and raw descent
		// values.
		if (pts_profil == null)
			return String.format("GPS : + %.0f m / %.0f m", data_segs.deniv_posi, data_segs.deniv_neg);
		else
			return String.format("GPS : +%.0f m / %.0f m \nMNT : +%.0f m / %.0f m", data_segs.deniv_posi, data_segs.deniv_neg, pts_profil.deniv_posi,
				pts_profil.deniv_neg);
	}

	String getAltiMinMax() {
		// Values come from the last recalcul_totaux. Before any point they are the 0 and 20000
		// starting values.
		return String.format("\nMin \u2192 Max : %.0f m \u2192 %.0f m = %.0f", altitudeMin, altitudeMax, altitudeMax - altitudeMin);
	}

	String getBoundingBox() {
		return String.format("Lat min %.3f \u2192 max %.3f\nLong min %.3f \u2192 max %.3f", data_segs.lat_min, data_segs.lat_max, data_segs.long_min,
			data_segs.long_max);
	}

	String getDate() {
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(traceData.getDateDebut()));
	}

	public long getDateDebutAsLong() {
		return traceData.getDateDebut();
	}

	long getDatePremierPointAsLong() {
		try {
			// Time of the first point of the first segment, or 0 when there is none (the null
			// point throws and is caught).
			return getFirstPoint().temps;
		} catch (Exception e) {
			return 0;
		}
	}

	String getVitesses() {
		String text = "Inconnu";
		this.miles = SettingsRepository.get(BooleanSetting.SHOW_NAUTICAL_MILES);
		text = miles ? "%.2fnds maxi : %.2fnds [%d/%d] " : "%.2f km/h maxi : %.2f km/h [%d/%d] ";
		// The average is distance over recorded seconds, scaled by 3.6 for km/h or by
		// IGN_const.MS2ND for knots, and 0 when no duration was recorded.
		return String.format(text, data_segs.duree != 0 ? data_segs.dist_tot / data_segs.duree * (miles ? IGN_const.MS2ND : 3.6) : 0, data_segs.Vmaxi
			* (miles ? IGN_const.MS2ND : 3.6), iVmaxi + 2, getNbPoints());
	}

	String getFormat() {
		return String.format("%d points, %d segments", getNbPoints(), data_segs.size());
	}


	@Override
	public int compareTo(Cont_trace autre) {
		// Returns only the sign, so a long difference never has to be narrowed to int.
		final long diff = getDateDebutAsLong() - autre.getDateDebutAsLong();

		return diff == 0 ? 0 : (diff < 0 ? -1 : 1);
	}

	void maj_info() {
		try {
			// Posts the activity's refresh runnable to its handler. Any failure, for example no
			// activity, is logged and ignored.
			TelvarelActivity.telvarelActivity.getHandlerRetour().post(TelvarelActivity.telvarelActivity.refreshHandler);
		} catch (Exception e) {
			logger.trace(StringUtil.traceStackTrace(e));
		}
	}


	void ajouterSegment() {
		// The new segment becomes current, so the next ajout_point goes into it.
		segmentCour = data_segs.ajouterSegment();
	}

	mesures_troncon troncon_suivant(mesures_troncon mes_cour, Geo_loc pos) {

		// Steps the leg one point along the current segment. It never crosses into another
		// segment: reaching the segment end sets PPprime to NaN, and controle_troncon reads that
		// as no next leg.
		final Segment seg_cour = data_segs.get(mes_cour.ix_s);
		int ix_p = mes_cour.ix_p, ixtmp;
		final int pas;
		final int ix_pfin;
		if (!sens_suivi_inverse) {
			pas = 1;
			ix_pfin = seg_cour.size() - 1;
		} else {
			pas = -1;
			ix_pfin = 0;
		}
		// A zero-length leg at index 0 is the single-point start leg made by meilleur_troncon. In
		// forward following the step then lands on index 0 again, so the first real leg starts at
		// the segment's first point.
		if (ix_p == 0 && mes_cour.OD == 0) ix_p = -1;
		ix_p = ix_p + pas;

		// The old leg length is added to the distance from the start, and the old end becomes the
		// new start.
		mes_cour.dep_O += mes_cour.OD; //distance depuis le départ de la trace jusqu'au début du tronçon
		mes_cour.O = mes_cour.D;

		if (ix_p != ix_pfin) {
			point_trace pt_cour = seg_cour.get(ix_p);
			final point_trace pt_debut = pt_cour;

			mes_cour.ix_p = ix_p;

			// In route mode, points that are not navigable are skipped, so a leg joins one
			// waypoint to the next. Example: from point 2, with only point 5 navigable, D becomes
			// point 5.
			do {
				ixtmp = ix_p + pas;
				pt_cour = seg_cour.get(ixtmp);
				ix_p = ixtmp;
				if (suivi == Suivi.SUIVI_ROUTE && ix_p != ix_pfin && !pt_cour.isNavigable()) continue;
				else
					break;
			} while (true);

			mes_cour.D = pt_cour.xy;
			mes_cour.OD = Geo_coords.distance_de_wgs(pt_debut.loc2d, pt_cour.loc2d);
			// A zero-length leg keeps its previous measurements, because the projection needs a
			// direction.
			if (mes_cour.OD > 0) {
				calcul_mesures_troncon(mes_cour, pos);
			}
		} else {
			mes_cour.PPprime = Double.NaN;
		}

		return mes_cour;
	}

	mesures_troncon controle_troncon(mesures_troncon mes_cour, Geo_loc pos) {


		// Re-projects the position onto the current leg first. The remaining steps only decide
		// whether to move on to another leg.
		calcul_mesures_troncon(mes_cour, pos);
		// obs means the heading deviates from the leg by more than 0.5. In route mode, deviating
		// from the bearing to the waypoint is enough.
		boolean obs = (mes_cour.del_dir > 0.5) || (suivi == Suivi.SUIVI_ROUTE && Geo_coords.ecart_az_abs(mes_cour.dir_PD, pos.cap_calc) > 0.5);
		if (obs || Double.isNaN(mes_cour.PPprime) || obs) {

			// Projection past the end of the leg: the next leg is accepted if the position
			// projects onto it and the heading deviation is below 1. Otherwise all legs are
			// searched.
			if (!obs && (mes_cour.OPprime > mes_cour.OD)) { //projection dans un autre troncon
				mesures_troncon mes_next = troncon_suivant(mes_cour, pos);

				if (!Double.isNaN(mes_next.PPprime) && mes_cour.del_dir < 1) {
					mes_cour = mes_next;
				} else {
					mes_cour = meilleur_troncon_pour_pos(pos);
				}
			} else if (obs || mes_cour.OPprime < mes_cour.OD * 0.05) { //projection avant le début du troncon
				mes_cour = meilleur_troncon_pour_pos(pos);
			}
		}


		// Keeps the start distance at or below the current progress, so the average speed and
		// remaining time are never computed from a start that lies ahead of the position.
		if (dist_top_dep > (troncon_actif.dep_O + troncon_actif.OPprime)) dist_top_dep = troncon_actif.dep_O + troncon_actif.OPprime;

		// The full search returns ix_p -1 when no leg scored at all, and following is then
		// stopped.
		if (mes_cour.ix_p == -1 || mes_cour.cote == Float.MAX_VALUE) arreter_suivi();

		return mes_cour;
	}

	boolean isExtremiteEditable(point_trace ptcour, Segment segcour) {

		// True only for the last point of the segment, the one a drag can extend. A null segment
		// gives false.
		boolean result = false;
		if (segcour != null) {
			int i = segcour.indexOf(ptcour);
			result = i == segcour.size() - 1;

		}

		return result;

	}

	boolean isExtremiteSegment(point_trace ptcour, Segment segcour) {

		boolean result = false;
		if (segcour != null) {
			int i = segcour.indexOf(ptcour);
			result = i == segcour.size() - 1 || i == 0;

		}

		return result;

	}

	public void resetFiltre() {
		// Clears the window so the next fix starts a fresh baseline. The distance fields are
		// overwritten before being read again.
		pt_1 = null;
		pt_2 = null;
		d_cap = 0.0;
	}


	//TODO : tenir compte des points de rupture manuels entre segment (quand
	//il y a un ajout à la trace en cours d'enregistrement mais en pause, le filtrage ne prend pas
	//cela en compte et peut ecarter le segment qui serait une part infime de la trace
	public void enregistrerLeDernierPoint() {

		// Writes the pending candidate that the filter has neither kept nor dropped yet. The
		// seconds are truncated by long division before conversion.
		if (pt_1 != null && pt_2 != null) {
			double dt = (pt_1.gps_gsm.getTime() - pt_2.gps_gsm.getTime()) / 1000;
			enregistrer_pt(pt_1, dt, d_1_2);
		} else if (pt_1 != null) {
			enregistrer_pt(pt_1, 0.0, 0.0);

		}
	}

	void filtrer(Geo_loc pos) {
		// A fix with accuracy worse than 200 is ignored completely and does not even become the
		// new candidate.
		if (pos.gps_gsm.getAccuracy() > 200) return;
		if (pt_1 != null) {

			// A fix without a heading takes the bearing from the previous candidate. If it has not
			// moved, it inherits that heading; the very first candidate also receives the bearing.
			if (pos.cap_calc == -1) {
				double d_x = Geo_coords.xy_coords(pos).getX() - Geo_coords.xy_coords(pt_1).getX();
				double d_y = Geo_coords.xy_coords(pos).getY() - Geo_coords.xy_coords(pt_1).getY();
				if (d_x == 0.0 && d_y == 0.0) pos.cap_calc = pt_1.cap_calc;
				else {
					pos.cap_calc = (float) Geo_coords.az_par_delta_coord(d_x, d_y);
					//Et si c'était le premier point
					if (pt_1.cap_calc == -1.0f) pt_1.cap_calc = pos.cap_calc;
				}

			}
			d_0_1 = pos.distanceTo(pt_1.gps_gsm);
			// Navigable points always pass. Other fixes are rejected when faster than 300, faster
			// than the current limit, or when their accuracy exceeds the distance moved.
			if (!pos.navigable &&
				(pos.vitesse_calc > 300 ||
					pos.vitesse_calc > data_segs.Vseuil ||
					pos.gps_gsm.getAccuracy() > d_0_1)) {
				// A rejection for speed raises the limit to ten times that speed. Example: limit
				// 20, speed 35, rejected, and the limit becomes 350.
				if (pos.vitesse_calc > data_segs.Vseuil) data_segs.Vseuil = pos.vitesse_calc * 10;
				logger.trace("Point ignoré : vitesse_calc " + pos.vitesse_calc + " Vseuil : " + data_segs.Vseuil + " d_0_1 : " + d_0_1 + " accuracy : " + pos.gps_gsm.getAccuracy());
				return;
			}

			double dalt = Math.abs(pos.getAltitude() - pt_1.getAltitude());
			// Distance with altitude changes weighted tenfold: 30 apart and 4 higher gives
			// sqrt(900 + 1600) = 50. It is 0 when either altitude is 0, treated as unknown.
			dh_0_1 = pos.getAltitude() != 0 && pt_1.getAltitude() != 0 ? Math.sqrt(Math.pow(d_0_1, 2) + 100 * Math.pow(dalt, 2)) : 0;

			// Second fix overall: the first candidate is written as the track start.
			if (pt_2 == null) {
				enregistrer_pt(pt_1, 0.0, 0.0);
				pt_2 = pt_1;
				d_1_2 = d_0_1;
				dh_1_2 = dh_0_1;
			} else {
				d_0_2 = pos.distanceTo(pt_2.gps_gsm);
				double dalt2 = Math.abs(pos.getAltitude() - pt_2.getAltitude());
				dh_0_2 = pos.getAltitude() != 0 && pt_2.getAltitude() != 0 ? Math.sqrt(Math.pow(d_0_1, 2) + 100 * Math.pow(dalt2, 2)) : 0;
				// The altitude bend test only counts when every distance and climb involved is at
				// least 2, so noise on flat ground cannot keep points.
				boolean altiSignificative =
					dh_0_1 >= 2 && dh_0_2 >= 2 && dh_1_2 >= 2 && dalt >= 2 && dalt2 >= 2;
				double dt = (pt_1.gps_gsm.getTime() - pt_2.gps_gsm.getTime()) / 1000;
				// Heading changes add up since the last kept point, folded into the range 0 to π.
				double ddir = Math.abs(d_cap += (pos.cap_calc - pt_1.cap_calc));
				ddir = ddir > Math.PI ? 2 * Math.PI - ddir : ddir;

				// Keeps pt_1, the middle of the window, when it is a real bend: its accuracy is
				// finer than the pt_2-to-new span and it turned by more than 0.2, sits more than
				// 10 off the line, is 30 s old, or the path bends. Example: 50 + 50 against 97
				// direct gives 0.97, so it is kept.
				if (pt_1.gps_gsm.getAccuracy() < d_0_2 &&
					(ddir > 0.2 ||
						d_0_1 * Math.sin(ddir) > 10 || //10 m décalé
						dt >= 30 ||
						d_0_2 / (d_0_1 + d_1_2) < 0.98 ||
						(altiSignificative && dh_0_2 / (dh_0_1 + dh_1_2) < 0.98))
					||
					pt_1.navigable == true) {
					enregistrer_pt(pt_1, dt, d_1_2);
					pt_2 = pt_1;
					d_1_2 = d_0_1;
					dh_1_2 = dh_0_1;
					d_cap = 0.0;
				} else {

					// Dropping pt_1 stretches the previous span to the new fix, so the next
					// straightness test measures from pt_2 again.
					d_1_2 = d_0_2;
					dh_1_2 = dh_0_2;
				}
			}

		}
		// The new fix is always the next candidate. The very first fix of an empty track is
		// written straight away.
		pt_1 = pos;
		if (nb_points == 0) {
			enregistrer_pt(pos, 0.0, 0.0);
		}
	}

	void calcul_mesures_troncon(mesures_troncon TC, Geo_loc pos) {
		double dx, dy;

		// Works in projected plane coordinates and converts to metres with the leg's scale factor.
		TC.P = Geo_coords.xy_coords(pos);

		dx = TC.D.getX() - TC.O.getX();
		dy = TC.D.getY() - TC.O.getY();

		double abscisse = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
		// The ratio of the true leg length to its projected length turns projected distances into
		// metres. A zero-length leg uses 1.
		double fact_echelle = abscisse != 0 ? TC.OD / abscisse : 1; //conversion de l'échelle mercator en mètres

		TC.dir_OD = Geo_coords.az_par_delta_coord(dx, dy);
		if (suivi == Suivi.SUIVI_ROUTE) TC.dir_PD = Geo_coords.az_par_delta_coord(TC.D.getX() - TC.P.getX(), TC.D.getY() - TC.P.getY());

		double xP = TC.P.getX() - TC.O.getX();
		double yP = TC.P.getY() - TC.O.getY();

		double distP = Math.sqrt(Math.pow(xP, 2) + Math.pow(yP, 2));
		double azP = Geo_coords.az_par_delta_coord(xP, yP);
		double ecartP = Geo_coords.ecart_az_signe(TC.dir_OD, azP);
		// Splits the vector from O to P into a part along the leg and a part across it, using the
		// signed angle between their azimuths.
		double diff_O_Pprime = Math.cos(ecartP) * distP;
		double diff_P_Pprime = Math.sin(ecartP) * distP;

		TC.OPprime = diff_O_Pprime * fact_echelle;
		// Heading deviation is only meaningful while moving. At rest it counts as 1, a neutral
		// penalty.
		TC.del_dir = pos.vitesse_calc > 0 ? Geo_coords.ecart_az_abs(pos.cap_calc, (suivi == Suivi.SUIVI_ROUTE ? TC.dir_PD : TC.dir_OD)) : 1.0;
		// cote scores a leg for meilleur_troncon, lower being better: a distance scaled by one
		// plus the heading deviation. Outside the leg it is the distance to O.
		TC.cote = ((TC.del_dir) + 1.0) * distP * fact_echelle;
		TC.PPprime = Double.NaN;
		// PPprime and the foot point Pprime are only set when the projection lies between O and 1
		// past D. PPprime otherwise stays NaN, the marker for an off-leg position.
		if (!(TC.OPprime < 0) && !(TC.OPprime - TC.OD > 1.0)) {
			TC.PPprime = diff_P_Pprime * fact_echelle;
			TC.cote = Math.abs(((TC.del_dir) + 1.0) * TC.PPprime);
			// Azimuths run from north, so the foot point uses the cosine of π/2 minus the azimuth
			// for x and the sine for y.
			TC.Pprime = new XY_proj(TC.O.getX() + Math.cos(Math.PI / 2 - TC.dir_OD) * diff_O_Pprime, TC.O.getY() + Math.sin(Math.PI / 2 - TC.dir_OD) * diff_O_Pprime);
		}
	}

	mesures_troncon meilleur_troncon_pour_pos(Geo_loc pos) {
		// Starts from a result with point index -1 and the largest score, so a search that scores
		// nothing can be recognised by callers.
		mesures_troncon mclear = new mesures_troncon();
		mesures_troncon mtest = new mesures_troncon();
		mclear.ix_p = -1;
		mclear.cote = Double.MAX_VALUE;
		if (data_segs == null) return mclear;
		point_trace pt_cour = null;
		Segment seg_cour;
		int ix_p, ix_s, ix_pfin;
		final int pas;
		final int ix_sfin;
		if (!sens_suivi_inverse) {
			pas = 1;
			ix_s = 0;
			ix_sfin = data_segs.size();
		} else {
			pas = -1;
			ix_sfin = -1;
			ix_s = data_segs.size() - 1;
		}

		// dep_O sums the lengths of the legs scanned so far, so each candidate knows its distance
		// from the track start in the direction followed.
		for (mtest.dep_O = 0; ix_s != ix_sfin; ix_s += pas) {
			seg_cour = data_segs.get(ix_s);
			if (!sens_suivi_inverse) {
				ix_p = 0;
				ix_pfin = seg_cour.size() - 1;
			} else {
				ix_p = seg_cour.size() - 1;
				ix_pfin = 0;
			}

			mtest.ix_s = ix_s;
			// At each new segment the last leg of the previous one is added. The jump between
			// segments never becomes a leg.
			mtest.dep_O += mtest.OD;

			mtest.OD = Double.NaN;
			while (ix_p != ix_pfin) {
				mtest.ix_p = ix_p;
				// The first pass in each segment scores a zero-length leg on the segment's first
				// point, so a position before the start can still match.
				if (Double.isNaN(mtest.OD)) {
					pt_cour = seg_cour.get(ix_p);
					mtest.O = pt_cour.xy;
					mtest.D = pt_cour.xy;
					mtest.OD = 0;

					calcul_mesures_troncon(mtest, pos);
					if (mtest.cote < mclear.cote) {
						mclear.set(mtest);
					}


				} else {
					mtest.dep_O += mtest.OD;
					mtest.O = mtest.D;

					point_trace pt_suiv;
					// In route mode the scan jumps to the next navigable point, or the segment
					// end, so legs join waypoints as in troncon_suivant.
					do {
						ix_p += pas;
						pt_suiv = seg_cour.get(ix_p);
					} while (suivi == Suivi.SUIVI_ROUTE && ix_p != ix_pfin && !pt_suiv.isNavigable());

					mtest.D = pt_suiv.xy;
					mtest.OD = Geo_coords.distance_de_wgs(pt_cour.loc2d, pt_suiv.loc2d);
					if (mtest.OD > 0) {
						calcul_mesures_troncon(mtest, pos);
						if (mtest.cote < mclear.cote) {
							mclear.set(mtest);
						}
					}
					pt_cour = pt_suiv;
				}
			}

		}
		return mclear;
	}

	void calculDenivMNT(ModeleTrace points) {
		// Only the climb and descent are recomputed. Distance, duration and maximum speed are set
		// to zero, because profile points carry no timing.
		if (points != null) {
			points.deniv_neg = 0;
			points.deniv_posi = 0;
			points.dist_tot = 0;
			points.duree = 0;
			points.Vmaxi = 0;

			Segment segment;
			point_trace pt_cour;
			double alti_deniv = 0.0;
			boolean prem = true;
			for (Iterator<Segment> is = points.iterator(); is.hasNext(); ) {
				segment = is.next();
				// Each segment restarts its reference altitude, so the gap between segments adds
				// no climb. Example: 100 to 108 adds +8; 108 to 700 is not counted but becomes the
				// reference.
				prem = true;
				for (Iterator<point_trace> ip = segment.iterator(); ip.hasNext(); ) {
					pt_cour = ip.next();

					if (prem) alti_deniv = pt_cour.alti;
					else {
						if (pt_cour.alti >= 0) {
							double dhcourant = Math.abs(pt_cour.alti - alti_deniv);
							if (dhcourant > SEUIL_DENIV) {
								if (dhcourant < SEUIL_DENIV_MAXI) {
									if (pt_cour.alti - alti_deniv > 0) points.deniv_posi += (pt_cour.alti - alti_deniv);
									else points.deniv_neg += (pt_cour.alti - alti_deniv);
								}
								alti_deniv = pt_cour.alti;
							}
						}

					}
					prem = false;
				}

			}
		}
	}

	boolean isVide() {
		if (data_segs == null) return true;
		int size = 0;
		for (Segment ps : data_segs) {
			size += ps.size();
		}
		return size == 0;
	}

	void recalcul_totaux() {
		ModeleTrace segments = data_segs;
		// An empty track keeps its previous totals. Everything else is reset and recomputed from
		// the points below.
		if (isVide()) return;
		// Bounds start inverted, so the first point replaces them with Math.max and Math.min.
		data_segs.lat_min = 90.0;
		data_segs.lat_max = -90.0;
		data_segs.long_min = 180.0;
		data_segs.long_max = -180.0;
		data_segs.deniv_neg = 0;
		data_segs.deniv_posi = 0;
		data_segs.dist_tot = 0;
		data_segs.duree = 0;
		data_segs.Vmaxi = 0;
		iVmaxi = 0;
		altitudeMax = 0;
		altitudeMin = 20000;

		Segment segment;
		point_trace pt_cour;
		double temps = 0.0;
		double tempsprec = 0.0;
		int nbpts = 0;
		int ptsanstemps = 0;
		int ptsav = 0;
		int ipt = 0;
		int ixvit = 0;
		point_trace pt_prec = null, ptprecsave = null;
		boolean prem = true;
		for (Iterator<Segment> is = segments.iterator(); is.hasNext(); ) {
			segment = is.next();
			nb_points += segment.size();
			prem = true;
			alti_deniv = 0;
			dhcour = 0;
			cpt = 0;
			distfiltree = 0.0;

			for (Iterator<point_trace> ip = segment.iterator(); ip.hasNext(); ) {
				pt_cour = ip.next();
				nbpts++;
				if (pt_cour.isNavigable()) ptsav++;
				// A point counts as untimed when its time is 0 or equals the track start or the
				// first point's time. If every point is untimed, the track is treated as drawn by
				// hand.
				if (pt_cour.temps == 0.0 || pt_cour.temps == getDateDebutAsLong() || pt_cour.temps == getDatePremierPointAsLong()) ptsanstemps++;
				temps = pt_cour.temps;

				if (!prem) {
					//correction du cas ou l'enregistrement de la trace precede la mise à jour de la position et donc est à 0
					double dt = (temps == 0 || tempsprec == 0) ? 0 : (temps - tempsprec) / 1000;
					//le premier intervalle d'un segment n'est compté que s'il ne dépasse pas 60 s
					if (ipt != 1 || !(dt > 60)) data_segs.duree += dt;
					// Distance is only added within a segment, never across the gap between
					// segments.
					double dX = Geo_coords.distance_de_wgs(pt_cour.loc2d, pt_prec.loc2d);
					data_segs.dist_tot += dX;
					// Cumulative distance at each point, stored for profile display.
					pt_cour.dist = (float) data_segs.dist_tot;
					if (dt > 0) {
						if (data_segs.Vmaxi < dX / dt) {
							data_segs.Vmaxi = dX / dt;
							iVmaxi = ixvit;
						}
					}
					ixvit++;
					// A reference of 0 means none yet, so the first point carrying an altitude
					// sets it.
					if (alti_deniv == 0) alti_deniv = pt_cour.alti;
					else {
						if (pt_cour.alti >= 0) {
							double dhcourant = Math.abs(pt_cour.alti - alti_deniv);
							if (dhcourant > SEUIL_DENIV) {
								if (dhcourant < SEUIL_DENIV_MAXI) {
									if (pt_cour.alti - alti_deniv > 0) data_segs.deniv_posi += (pt_cour.alti - alti_deniv);
									else data_segs.deniv_neg += (pt_cour.alti - alti_deniv);
								}

								alti_deniv = pt_cour.alti;
							}
						}
					}
					if (pt_cour.alti > altitudeMax) altitudeMax = pt_cour.alti;
					if (pt_cour.alti < altitudeMin) altitudeMin = pt_cour.alti;
					// Shoelace cross terms on projected coordinates, summed over consecutive
					// points of all segments.
					aire = aire + pt_prec.xy.getX() * pt_cour.xy.getY() - pt_prec.xy.getY() * pt_cour.xy.getX();

				} else {
					alti_deniv = pt_cour.alti; //init du premier point
					ptprecsave = pt_cour;

				}
				prem = false;
				data_segs.lat_max = Math.max(data_segs.lat_max, pt_cour.loc2d.getLatitude());
				data_segs.lat_min = Math.min(data_segs.lat_min, pt_cour.loc2d.getLatitude());
				data_segs.long_max = Math.max(data_segs.long_max, pt_cour.loc2d.getLongitude());
				data_segs.long_min = Math.min(data_segs.long_min, pt_cour.loc2d.getLongitude());
				if (temps != 0) tempsprec = temps;
				ipt++;
				pt_prec = pt_cour;

			}
			ipt = 0;
		}

		// Closes the polygon from the very last point back to the first point of the last segment
		// (ptprecsave is reset for every segment).
		aire = aire + pt_prec.xy.getX() * ptprecsave.xy.getY() - pt_prec.xy.getY() * ptprecsave.xy.getX();

		// The absolute shoelace sum is scaled by the squared cosine of the last point's latitude
		// to undo Mercator's area stretching, then divided by 20000.
		aire = Math.abs(aire) * Math.cos(pt_prec.loc2d.getLatitude() * (Math.PI / 180)) * Math.cos(pt_prec.loc2d.getLatitude() * (Math.PI / 180)) / 20000;
		// A track whose points are all untimed becomes TRACE_SAISIE. One whose points are then all
		// navigable becomes ROUTE. Routes are never demoted here.
		if (this.typeTrace != TypeTrace.ROUTE) {
			if (nbpts == ptsanstemps) setTypeTrace(TypeTrace.TRACE_SAISIE);
		}
		if (this.typeTrace == TypeTrace.TRACE_SAISIE) {
			if (nbpts == ptsav) setTypeTrace(TypeTrace.ROUTE);
		}

	}


	void export() {
		// A track with navigable points is exported twice: once with the flag true, then normally.
		if (isTraceNavigable()) xmlTrace.export_gpx(this, true);
		xmlTrace.export_gpx(this, false);
	}


	boolean isRoute() {
		return (typeTrace == TypeTrace.ROUTE);
	}

	boolean isTrace() {
		return (typeTrace == TypeTrace.TRACE_SAISIE || typeTrace == TypeTrace.TRACE_ENREGISTREE);
	}

	boolean hasNavigable() {
		if (data_segs == null) return false;
		return data_segs.hasNavigable();
	}

	boolean isTraceNavigable() {
		return (isTrace() && hasNavigable());
	}

	String getTitre() {
		return traceData.getTitre();
	}

	String getSousTitre() {
		return traceData.getSousTitre();
	}


	String getCategorieName() {
		return traceData.categorie.nom;

	}

	String getCategorieId() {
		return traceData.categorie.id;

	}

	void setCategorie(String cat) {
		try {
			// Looks up the category by id. SQL errors are logged and leave the category unchanged.
			CD_Categorie_trace catbd = (CD_Categorie_trace) DatabaseManager.getInstance().getHelper().getCategorieTraceDao().queryForId(cat);
			this.traceData.setCategorie(catbd);
		} catch (SQLException e) {
			logger.trace(StringUtil.traceStackTrace(e));
		}
	}

	void setCategorie(CD_Categorie_trace cat) {
		this.traceData.setCategorie(cat);
	}

	public boolean isParentInCloud() {
		// Requires a file descriptor. Asks whether the container holding this track is in the
		// cloud.
		return ((CD_Trace_file) getCD()).theTraceContainer.getParent().isInCloud();
	}

	public void migrateToCloud() {
		((CD_Trace_file) getCD()).migrateToCloud();
	}

	Bitmap getIcone() {//Icone pour liste des traces

		Bitmap icone;

		// Recorded tracks use red icons and drawn ones black. Tracks with navigable points get the
		// route variant.
		switch (typeTrace) {
			case TRACE_SAISIE:
				icone = hasNavigable() ? BitmapPool.traceRouteNoir : BitmapPool.traceNoir;
				break;
			case TRACE_ENREGISTREE:
				icone = hasNavigable() ? BitmapPool.traceRouteRouge : BitmapPool.traceRouge;
				break;
			case ROUTE:
				icone = BitmapPool.routeNoir;
				break;
			default:
				icone = BitmapPool.traceNoir;

		}


		return icone;
	}

	Geo_coords getBaricentre() {
		Geo_coords coords = null;
		try {
			// Despite the name, returns the first point of the first segment.
			// compareToPositionCourante relies on it.
			if (data_segs != null && data_segs.get(0) != null && data_segs.get(0).size() > 0) {
				coords = new Geo_coords(data_segs.get(0).get(0).loc2d);
			}
		} catch (Exception e) {
			logger.debug("pas de points " + e);
		}
		if (coords == null) logger.debug("pas de points");
		return coords;
	}

	CD_Trace getCD() {
		return traceData;
	}

	public void espacerLesCaillouxVisibles() {
		//seuls les points distants de plus de 20 pixels du dernier caillou visible sont affichés
		for (Segment segment : data_segs) {
			Point autrepoint = null;
			for (point_trace pt : segment) {
				pt.cgp = Geo_coords.point_pour_xy(pt.xy);
				if (autrepoint == null) autrepoint = pt.cgp;
				if (autrepoint.distance(pt.cgp) > 20) {
					pt.setCaillouVisible(true);
					autrepoint = pt.cgp;
				} else {
					pt.setCaillouVisible(false);
				}
			}
			int length = segment.size();
			if (length > 0) segment.get(length - 1).setCaillouVisible(true);

		}

	}

	@Override
	public void init_a_resolution() {
		if (data_segs != null && !data_segs.isVide()) {
			espacerLesCaillouxVisibles();
			// Makes the first segment current when nothing is selected, so editing and ajout_point
			// have a segment.
			if (segmentCour == null) segmentCour = data_segs.get(0);
			vue.construireLesPath(true);
			maj_info();
		}
	}

	boolean isTraceDansEcran() {
		// Margins around the screen depend on a scale derived from density. With k_echelle 1 the
		// margin is -50, widening the test by 50 pixels on each side; with k_echelle 2 and width
		// 1000 it becomes 200.
		float k_echelle = ModeleCartes.getInstance().getDensity() * ModeleCartes.ECHELLE_REELE_NUMERATEUR / ModeleCartes.ECHELLE_REELE_DENOMINATEUR;
		float coef = (k_echelle - 1) / (k_echelle * 2);
		int dx = (int) (coef * ModeleCartes.getInstance().getWidthPixels() - 50);
		int dy = (int) (coef * ModeleCartes.getInstance().getHeightPixels() - 50);
		// Corners of the bounding box: top-left is (lat_max, long_min), bottom-right is (lat_min,
		// long_max). They are shifted to screen coordinates and tested for overlap with the screen
		// area reduced by the margins.
		Point pt1 = Geo_coords.point_pour_xy(Geo_coords.wgs84_vers_mercator(new LocationCoordinate2D(data_segs.lat_max, data_segs.long_min)));
		Point pt2 = Geo_coords.point_pour_xy(Geo_coords.wgs84_vers_mercator(new LocationCoordinate2D(data_segs.lat_min, data_segs.long_max)));
		pt1.x -= Cont_ign.getInstance().getXOrigineEcran(true);
		pt1.y -= Cont_ign.getInstance().getYOrigineEcran(true);
		pt2.x -= Cont_ign.getInstance().getXOrigineEcran(true);
		pt2.y -= Cont_ign.getInstance().getYOrigineEcran(true);
		return pt2.x >= dx && pt1.x <= ModeleCartes.getInstance().getWidthPixels() - dx && pt2.y >= dy && pt1.y <= ModeleCartes.getInstance().getHeightPixels() - dy;
	}

	//Affichage dans la carte
	public void onDraw(Canvas canvas, delegation_touche_curseur delegate, MyScrollView.EtatScroll es, boolean cadenas_touche) {
		logger.verbose("DRAW","Track controller");
		// Only loaded, visible tracks inside the screen are drawn. While an itinerary is being
		// computed, the animation replaces the track and is placed at the edited point.
		if (isAffichable() && isTraceDansEcran() && etatPoints == EtatPoints.EN_MEMOIRE) {
			if (!calculItiEnCours)
				vue.onDraw(canvas, delegate, es, pointEditeCour, deplacerOuCreer, cadenas_touche, isExtremiteEditable(pointEditeCour, segmentCour), magicEdit);
			else animateur.onDraw(canvas, pointEditeCour.cgp);
		}
	}

	/**
	 * @return true si l'état est EN_MEMOIRE et que la trace est visible, donc si la trace est affichable
	 */
	boolean isAffichable() {
		return etatPoints == EtatPoints.EN_MEMOIRE && traceData.getVisible();
	}

	boolean getVisible() {
		return traceData.getVisible();
	}


	/**
	 * Exécuteurs de l'action differée qui lance le chargement en memoire des points
	 * issus du stockage flash
	 */

	private ScheduledFuture<?> executeur;
	private ScheduledFuture<?> executeurSauvegarde;

	boolean toggleVisible() {
		// When shown but not loaded, loading is scheduled in the background with a 1000 delay, and
		// the track is shown once points are available. Loaded tracks are shown at once, and
		// hiding never needs a load.
		boolean vis = traceData.toggleVisible();
		if (etatPoints != EtatPoints.EN_MEMOIRE && vis) {
			executeur = ModeleCartes.executeInBackground(executeur, 1000, new Runnable() {
				@Override
				public void run() {

					if ((data_segs != null && !data_segs.isVide()) || Cont_trace.this.restaurerLesPoints())
						ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.affiche_trace(Cont_trace.this);
					Cont_trace.this.init_a_resolution();
				}
			});
		} else if (etatPoints == EtatPoints.EN_MEMOIRE && vis) {
			ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.affiche_trace(Cont_trace.this);
		} else {
			ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.masque_trace(Cont_trace.this);
		}
		return vis;
	}

	void setVisible(final boolean vis) {
		// Same flow as toggleVisible, with the new visibility set explicitly.
		traceData.setVisible(vis);
		if (etatPoints != EtatPoints.EN_MEMOIRE && vis) {
			executeur = ModeleCartes.executeInBackground(executeur, 1000, new Runnable() {
				@Override
				public void run() {
					if ((data_segs != null && !data_segs.isVide()) || Cont_trace.this.restaurerLesPoints())
						ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.affiche_trace(Cont_trace.this);
					Cont_trace.this.init_a_resolution();
				}
			});
		} else if (etatPoints == EtatPoints.EN_MEMOIRE && vis) {
			ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.affiche_trace(Cont_trace.this);
		} else {
			ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.masque_trace(Cont_trace.this);
		}
	}

	void setTitre(String sTitre) {
		traceData.setTitre(sTitre);
	}

	void setSousTitre(String sSousTitre) {
		traceData.setSousTitre(sSousTitre);
	}

	void setInfosDetail(String s) {
		traceData.setInfosDetail(s);
	}

	String getInfosDetail() {
		return traceData.getInfosDetail();
	}

	void activer_suivi() {
		// Picks the best leg for the current fix across the whole track. suivi and
		// sens_suivi_inverse must already be set, as suivre_trace and suivre_route do.
		pos_cour = Position.getInstance().getPosition();
		troncon_actif = meilleur_troncon_pour_pos(pos_cour);

		if (troncon_actif.ix_p != -1 && troncon_actif.cote != Float.MAX_VALUE) {

			// Following starts from this fix and position, so elapsed time and average speed count
			// from here, not from the recording date.
			dist_top_dep = troncon_actif.dep_O + troncon_actif.OPprime;
			t_top_dep = new Date(pos_cour.gps_gsm.getTime());

			vue.construireLesPath(true);


			// Guidance starts from the distance covered. In reverse this is measured back from the
			// track's total length.
			if (!sens_suivi_inverse)
				getDonneesGuidage().debutGuidage((float) (troncon_actif.dep_O + troncon_actif.OPprime), !sens_suivi_inverse);
			else
				getDonneesGuidage().debutGuidage((float) data_segs.getLongueur() - (float) (troncon_actif.dep_O + troncon_actif.OPprime), !sens_suivi_inverse);
		} else {
			arreter_suivi();
		}

		Cont_ign.getInstance().repaint(false, "activer_suivi");

	}

	void arreter_suivi() {
		// Also clears the track registered as followed, so the map layer stops treating this one
		// as active.
		suivi = Suivi.SUIVI_NON;
		pos_cour = null;
		ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.setTraceSuivit(null);
		vue.construireLesPath(true);

		Cont_ign.getInstance().repaint(false, "arreter_suivi");
	}

	void suivre_trace(int sens) {
		suivi = Suivi.SUIVI_TRACE;
		// Sense 0 means forward. Any other value follows the track backwards.
		sens_suivi_inverse = sens != 0;
		activer_suivi();
	}

	void suivre_route(int sens) {
		suivi = Suivi.SUIVI_ROUTE;
		sens_suivi_inverse = sens != 0;

		activer_suivi();
	}

	boolean togglePause() {
		pause = !pause;
		setPause(pause);
		Analytics.logEvent(pause ? "Tap on Trace Pause" : "Tap on Trace Resume");
		return pause;
	}

	boolean getPause() {
		return pause;
	}

	void setPause(boolean p) {
		// Resuming restarts position updates before repriseEnregistrement, which reads the current
		// fix to decide whether to open a new segment.
		if (p == false) {
			Position.getInstance().stopStart(true, "Sortie de pause");
			repriseEnregistrement();
		} else {
			//Ajout en memoire/fichier du dernier point de la trace
			if (pt_2 != null && pt_1 != pt_2) {
				double dt = (pt_1.gps_gsm.getTime() - pt_2.gps_gsm.getTime()) / 1000;
				enregistrer_pt(pt_1, dt, d_1_2);
			}

			//Calcul des totaux pour affichage à l'entrée en pause
			recalcul_totaux();
			// The window is cleared so the first fix after the pause is not compared with fixes
			// from before it.
			pt_1 = null;
			pt_2 = null;
			d_cap = 0.0;

			Position.getInstance().stopStart(false, "Entree en pause");
		}

	}

	String getInfo1() {
		return getInfo1(true);
	}

	String getInfo1(boolean longversion) {
		// The short forms keep only the number, without units or prefixes.
		return maj_bt_info(1, false, longversion);
	}

	String getInfo2() {
		return getInfo2(true);
	}

	String getInfo2(boolean longversion) {
		return maj_bt_info(2, false, longversion);
	}


	String getInfo3() {
		return getInfo3(true);
	}

	String getInfo3(boolean longversion) {
		return maj_bt_info(3, false, longversion);
	}

	String getInfo4() {
		return getInfo4(true);
	}

	String getInfo4(boolean longversion) {
		return maj_bt_info(4, false, longversion);
	}

	@Override
	public String toString() {
		StringBuffer valeur = new StringBuffer("Trace : ");
		if (data_segs != null) {
			valeur.append(data_segs.size() + "  " + typeTrace + " ");
			for (Segment seg : data_segs) {
				for (point_trace pt : seg) {
					valeur.append(pt + " | ");
				}
			}
		}

		return valeur.toString();
	}

	void setEditPointCour(point_trace pt, Segment seg, boolean notifyAreaChanged) {
		// The segment is only replaced when a different point is selected and a segment is given.
		// Callers that pass null keep segmentCour.
		if (pt != pointEditeCour) {
			pointEditeCour = pt;
			if (seg != null) segmentCour = seg;
		}
	}

	void setDernierEditPointCour(Segment seg) {
		segmentCour = seg;
		// The segment must not be empty.
		pointEditeCour = seg.get(seg.size() - 1);
	}

	public void setDernierEditPointCour() {
		pointEditeCour = segmentCour.get(segmentCour.size() - 1);
	}

	point_trace pointEditeCour;

	void dialogueInfosAudioBalise(point_trace pt) {
		logger.debug("saisir les infos navigables");
		final DonneesGuidage dg = getDonneesGuidage();
		// Opens the guidance dialog for the point being edited, with its current beacon data, if
		// any.
		DialogueDonneesGuidage ddg = new DialogueDonneesGuidage(pointEditeCour, dg.getDonneesGuidageBalise(pointEditeCour), dg);
		ddg.show();
	}

	boolean isTouched(MotionEvent event, boolean ihmactive) {
		boolean result = false;

		ModeleCartes.getInstance().getPileMenu();

		// The touch is rotated back about the screen centre into the unrotated map frame, the
		// frame the point screen positions use.
		Point pt = Point.rotation(ModeleCartes.getInstance().getWidthPixels() / 2, ModeleCartes.getInstance().getHeightPixels() / 2, Cont_ign.getInstance().getRotationCarte(), (int) event.getX(), (int) event.getY());
		int evx = pt.x;
		int evy = pt.y;


		if (pointEditeCour != null && vue.bulle != null && ihmactive) {


			// Tapping while a navigable point is selected marks its beacon.
			if (pointEditeCour.isNavigable()) {
				donneesGuidage.mark(pointEditeCour.loc2d.getkey());
			}


			// Tapping the info area of the bubble opens the guidance dialog for a navigable point,
			// or the track details otherwise.
			if (isInfoBulle(pointEditeCour.cgp, evx, evy)) {

				if (pointEditeCour.isNavigable()) dialogueInfosAudioBalise(pointEditeCour);
				else {
					Intent i = new Intent(TelvarelActivity.telvarelActivity, TrackDetailsActivity.class);
					TelvarelActivity.telvarelActivity.startActivity(i);
				}

			}

			// Tapping the bubble body deselects the point and reports no hit.
			if (isBulle(pointEditeCour.cgp, evx, evy)) {
				pointEditeCour = null;
				return false;
			}


		}
		// Hit test within 20 pixels of an on-screen point. The break only leaves the inner loop,
		// so a matching point in a later segment replaces the earlier choice.
		for (Segment seg : data_segs) {
			for (point_trace pt_cour : seg) {
				int x = pt_cour.cgp.x - Cont_ign.getInstance().getXOrigineEcran(true);
				int y = pt_cour.cgp.y - Cont_ign.getInstance().getYOrigineEcran(true);
				if (isCaillouDansEcran(pt_cour.cgp) && Math.abs(evx - x) < 20 && Math.abs(evy - y) < 20) {
					point_trace ppend = seg.get(seg.size() - 1);
					//proche de la fin du segment : on édite le dernier point
					float ecart = 50;
					double dstprime = Math.sqrt(Math.pow((ppend.cgp.x - pt_cour.cgp.x), 2) + Math.pow((ppend.cgp.y - pt_cour.cgp.y), 2));
					// Within 50 pixels of the segment's end the last point is chosen instead, so a
					// drag near the end extends the segment.
					if (dstprime < ecart) setDernierEditPointCour(seg);
					else setEditPointCour(pt_cour, seg, false);

					if (pointEditeCour.isNavigable()) {
						getDonneesGuidage().mark(pointEditeCour.loc2d.getkey());
					}
					result = true;
					break;
				}
			}
		}


		return result;
	}

	boolean isBulle(Point pt_cour, int evx, int evy) {
		int x = pt_cour.x - Cont_ign.getInstance().getXOrigineEcran(true);
		int y = pt_cour.y - Cont_ign.getInstance().getYOrigineEcran(true);
		// The bubble body spans from half its width left of the point to 45 right, in a band
		// starting 60 above the point.
		if (evx >= x - vue.bulle.width() / 2 + 5 && evx <= x + 45 && evy <= y - 60 && evy >= y - 50 - vue.bulle.height() + 10)
			return true;
		return false;
	}

	boolean isInfoBulle(Point pt_cour, int evx, int evy) {
		int x = pt_cour.x - Cont_ign.getInstance().getXOrigineEcran(true);
		int y = pt_cour.y - Cont_ign.getInstance().getYOrigineEcran(true);
		// The info area is a 40-pixel strip just right of the bubble, in the same vertical band.
		if (evx >= x + vue.bulle.width() / 2 + 5 && evx <= x + vue.bulle.width() / 2 + 45 && evy <= y - 60 && evy >= y - 50 - vue.bulle.height() + 10)
			return true;

		else return false;
	}

	boolean isCaillouDansEcran(Point cgp) {
		int x = cgp.x - Cont_ign.getInstance().getXOrigineEcran(true);
		int y = cgp.y - Cont_ign.getInstance().getYOrigineEcran(true);
		// Bounds are inclusive of the screen edges.
		return x >= 0 && x <= ModeleCartes.getInstance().getWidthPixels() && y >= 0 && y <= ModeleCartes.getInstance().getHeightPixels();
	}

	void nextOutil() {
		// Routes cycle DEPLACER, SEGMENT, DEPLACER. Other tracks cycle DEPLACER, MAGIC,
		// ITINERAIRE, SEGMENT, DEPLACER.
		deplacerOuCreer = deplacerOuCreer.next(isRoute());
		Cont_ign.getInstance().repaint(false, "nextOutil");
	}

	@Override
	public boolean isTouche_active(android.view.MotionEvent event) {
		// Same rotation as isTouched.
		Point pt = Point.rotation(ModeleCartes.getInstance().getWidthPixels() / 2, ModeleCartes.getInstance().getHeightPixels() / 2, Cont_ign.getInstance().getRotationCarte(), (int) event.getX(), (int) event.getY());
		int evx = pt.x;
		int evy = pt.y;
		// The active zone is a button of DIAMETREBOUTON width centred under the point, starting
		// DISTANCEBOUTON below it. Without an edited point the exception is swallowed and false is
		// returned.
		try {

			int x = pointEditeCour.cgp.x - Cont_ign.getInstance().getXOrigineEcran(true);
			int y = pointEditeCour.cgp.y - Cont_ign.getInstance().getYOrigineEcran(true);
			//Zone pour laquelle on a le droit de toucher pour activer la bulle
			if (evx <= x + (Repere_pos.DIAMETREBOUTON / 2) && evx >= x - Repere_pos.DIAMETREBOUTON / 2 && evy <= y + Repere_pos.DISTANCEBOUTON + Repere_pos.DIAMETREBOUTON && evy >= y + Repere_pos.DISTANCEBOUTON)
				return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Screen position of the edited point when the touch began. Drag deltas are added to it.
	 */
	private double posInitialeX = 0, posInitialeY = 0;
	private double deltaXcorrige, deltaYcorrige;

	@Override
	public void touched(android.view.MotionEvent event) {
		// Only records the start position. All changes happen in touche_bouge and touche_lache.
		if (pointEditeCour != null) {
			posInitialeX = pointEditeCour.cgp.x;
			posInitialeY = pointEditeCour.cgp.y;
		}
	}

	@Override
	public void touche_bouge(double deltax, double deltay) {

		// The drag vector is rotated back by the map rotation, as the touch positions are.
		final DPoint dpc = DPoint.rotation(0, 0, Cont_ign.getInstance().getRotationCarte(), deltax, deltay);
		deltaXcorrige = dpc.x;
		deltaYcorrige = dpc.y;
		// The first move decides the action. On the last point of a segment, SEGMENT and
		// ITINERAIRE append a new point and drag it, and MAGIC starts a freehand draw. Otherwise
		// the selected point itself moves on later events.
		if (!dragEnCour) {
			dragEnCour = true;
			if (isExtremiteEditable(pointEditeCour, segmentCour)) {
				switch (deplacerOuCreer) {
					case SEGMENT:
					case ITINERAIRE:
						// The copy is appended to segmentCour, which holds the edited last point,
						// so the new point continues the same segment.
						pnouv = pointEditeCour.clonerDelta();
						pnouv.cgp.x = (int) (deltaXcorrige + posInitialeX);
						pnouv.cgp.y = (int) (deltaYcorrige + posInitialeY);
						this.ajout_point(pnouv, true); //le point créé en tant que dernier de la trace
						if (typeTrace == TypeTrace.ROUTE)
							donneesGuidage.mark(pnouv.loc2d.getkey());
						//Mettre à jour les bornes
						recalcul_totaux();
						setEditPointCour(pnouv, null, false);
						if (deplacerOuCreer == TypeOutilTrace.ITINERAIRE) magicIti = true;
						break;
					case MAGIC:
						// Freehand mode: the copy is not added. Samples go through the GPS filter
						// and enregistrer_pt, which skip saving while magicEdit is set.
						magicEdit = true;
						pnouv = pointEditeCour.cloner();
						setEditPointCour(pnouv, null, false);
						resetFiltre();

						top_filtre = pnouv.cgp.cloner();
						break;
					default:
						break;
				}

			}

		} else {
			// Samples are taken every 16 pixels in x or y. Steps as large as the screen are
			// ignored.
			if (magicEdit) {


				pnouv.cgp.x = (int) (deltaXcorrige + posInitialeX);
				pnouv.cgp.y = (int) (deltaYcorrige + posInitialeY);

				//un échantillon est filtré dès que le déplacement à l'écran dépasse 16 pixels
				double d = Math.abs(top_filtre.x - pnouv.cgp.x);
				double h = Math.abs(top_filtre.y - pnouv.cgp.y);
				if ((d > 16 && d < ModeleCartes.getInstance().getWidthPixels()) || (h > 16 && h < ModeleCartes.getInstance().getHeightPixels())) {
					filtrer(pnouv.cgp);
				}

			} else {

				//Pour l'instant seul le point en cours est déplacé
				pointEditeCour.cgp.x = (int) (deltaXcorrige + posInitialeX);
				pointEditeCour.cgp.y = (int) (deltaYcorrige + posInitialeY);
				pointEditeCour.xy = Geo_coords.xy_pour_point(pointEditeCour.cgp);
				pointEditeCour.loc2d = Geo_coords.mercator_vers_wgs84(pointEditeCour.xy);
			}
		}

	}

	void filtrer(Point point) {
		double cap, azbrut;
		// Heading of the drawing motion from the last sample. The azimuth from the x axis is
		// turned into a heading from north: a move of (10, 0) gives azimuth 0 and heading π/2.
		double ecart_X = point.x - top_filtre.x;
		double ecart_Y = point.y - top_filtre.y;
		if (ecart_X == 0) {
			if (ecart_Y >= 0) {
				azbrut = Math.PI / 2;
			} else {
				azbrut = -Math.PI / 2;
			}
		} else {
			azbrut = Math.atan(ecart_Y / ecart_X);
			if (ecart_X < 0) azbrut = Math.PI + azbrut;
		}
		cap = (Math.PI / 2 - azbrut + 2 * Math.PI) % (2 * Math.PI);


		top_filtre = point.cloner();
		LocationCoordinate2D point_geo = Geo_coords.mercator_vers_wgs84(Geo_coords.xy_pour_point(point));


		// Every drawn sample gets the negated altitude correction and the first point's time. The
		// filter then gets a usable fix, and recalcul_totaux treats such points as untimed.
		Geo_loc pt_inflechi = new Geo_loc(point_geo, -Centre_info.getInstance().getCorrection_altitude(), getDatePremierPointAsLong());


		pt_inflechi.maj_pos = true;


		pt_inflechi.cap_calc = (float) cap;

		// Goes through the same filter as live GPS fixes, so a freehand line is thinned the same
		// way.
		filtrer(pt_inflechi);

	}

	@Override
	public void touche_lache(double deltax, double deltay) {

		// Rotated like touche_bouge, so the release position matches the last move.
		final DPoint dpc = DPoint.rotation(0, 0, Cont_ign.getInstance().getRotationCarte(), deltax, deltay);
		deltaXcorrige = dpc.x;
		deltaYcorrige = dpc.y;
		touche_lache();
	}

	public void touche_lache() {
		// Freehand draw: the release point is always added and becomes the edited last point.
		if (magicEdit) {

			pnouv = pointEditeCour.cloner();

			pnouv.cgp.x = (int) (deltaXcorrige + (posInitialeX));
			pnouv.cgp.y = (int) (deltaYcorrige + (posInitialeY));

			pnouv.xy = Geo_coords.xy_pour_point(pnouv.cgp);
			pnouv.loc2d = Geo_coords.mercator_vers_wgs84(pnouv.xy);

			this.ajout_point(pnouv, true); //le point créé en tant que dernier de la trace

			setDernierEditPointCour();

			recalcul_totaux();

		} else {

			if (isExtremiteEditable(pointEditeCour, segmentCour)) {


				// Moving or extending commits the screen position to map and geographic
				// coordinates and widens the bounding box.
				if (deplacerOuCreer == TypeOutilTrace.SEGMENT || deplacerOuCreer == TypeOutilTrace.DEPLACER) {
					pointEditeCour.xy = Geo_coords.xy_pour_point(pointEditeCour.cgp);
					pointEditeCour.loc2d = Geo_coords.mercator_vers_wgs84(pointEditeCour.xy);
					miseAJourCadreLatitudeLongitude(pointEditeCour.loc2d.getLatitude(), pointEditeCour.loc2d.getLongitude());
				} else if (magicIti) { //calcul d'itinéraire jusqu'au point créé
					pointEditeCour.xy = Geo_coords.xy_pour_point(pointEditeCour.cgp);
					pointEditeCour.loc2d = Geo_coords.mercator_vers_wgs84(pointEditeCour.xy);

					segmentCour.remove(pointEditeCour);

					calculItiEnCours = true;
					animateur.beginAnimate();

					LocationCoordinate2D depart = segmentCour.get(segmentCour.size() - 1).loc2d;

					LocationCoordinate2D arrivee = pointEditeCour.loc2d;

					itineraryService.getPedestrianItinerarySync(this, depart, arrivee);

				}
			} else {
				// Interior points are moved in place. A navigable point's beacon is moved with it
				// and the beacon list is rebuilt.
				pointEditeCour.xy = Geo_coords.xy_pour_point(pointEditeCour.cgp);
				pointEditeCour.loc2d = Geo_coords.mercator_vers_wgs84(pointEditeCour.xy);
				miseAJourCadreLatitudeLongitude(pointEditeCour.loc2d.getLatitude(), pointEditeCour.loc2d.getLongitude());
				if (pointEditeCour.isNavigable()) {
					donneesGuidage.updateGuidageBalise(pointEditeCour.loc2d);
					donneesGuidage.updateListeBalises();


				}
			}

		}
		// Every release ends the drag, resets both modes, rebuilds totals, stores the zoom and
		// asks for an asynchronous save.
		dragEnCour = false;
		recalcul_totaux();
		traceData.setZoom(ModeleCartes.getInstance().getZoomCourant());
		magicEdit = false;
		magicIti = false;
		sauverLesPoints(false);
		vue.construireLesPathDelegue();
		TelvarelActivity.telvarelActivity.refreshDockTraceEdit();

	}


	/**
	 * Point created by the current drag, either appended for SEGMENT and ITINERAIRE or a freehand
	 * sample.
	 */
	private point_trace pnouv;
	/**
	 * True only during a freehand draw. enregistrer_pt reads it to skip refresh and save for each
	 * sample.
	 */
	private boolean magicEdit = false;
	private boolean magicIti = false;

	@Override
	public int getX() {
		// Screen position of the edited point, or 0 when none is selected.
		return pointEditeCour != null ? pointEditeCour.cgp.x : 0;
	}

	@Override
	public int getY() {
		return pointEditeCour != null ? pointEditeCour.cgp.y : 0;
	}

	@Override
	public int getXBitmap() {
		return getX();
	}

	@Override
	public int getYBitmap() {
		return getY();
	}

	@Override
	public String getName() {
		return "";
	}

	void pointSuivant() {
		if (pointEditeCour != null) {
			// Moves to the next point, crossing into the first point of the next segment if it has
			// any. Past the last point of the last segment the selection stays and the map just
			// recentres on it.
			int indexpt = segmentCour.indexOf(pointEditeCour);
			indexpt++;
			if (indexpt == segmentCour.size()) {
				int indexseg = data_segs.indexOf(segmentCour);
				indexseg++;
				if (indexseg < data_segs.size()) {
					Segment seg = data_segs.get(indexseg);
					if (seg.size() > 0) setEditPointCour(seg.get(0), seg, true);
				}
			} else {
				setEditPointCour(segmentCour.get(indexpt), segmentCour, true);
			}

			Cont_ign.getInstance().centrer_sur_point(pointEditeCour.cgp, new Geo_coords(pointEditeCour.loc2d), false, 1000);
		}
	}

	void pointPrecedant() {
		if (pointEditeCour != null) {
			// Moves back, crossing into the last point of the previous segment. That segment must
			// not be empty.
			int indexpt = segmentCour.indexOf(pointEditeCour);
			indexpt--;
			if (indexpt < 0) {
				int indexseg = data_segs.indexOf(segmentCour);
				indexseg--;
				if (indexseg >= 0) {
					Segment seg = data_segs.get(indexseg);
					setEditPointCour(seg.get(seg.size() - 1), seg, true);
				}
			} else {
				setEditPointCour(segmentCour.get(indexpt), segmentCour, true);
			}
			Cont_ign.getInstance().centrer_sur_point(pointEditeCour.cgp, new Geo_coords(pointEditeCour.loc2d), false, 1000);
		}
	}

	void ajouterPoint() {
		//rétablit le dernier point supprimé, sinon insère le milieu avec le point suivant
		if (pointEditeCour != null) {
			point_trace pednouv = null;
			int primage = segmentCour.indexOf(pointEditeCour);
			primage++;
			// Undo: right after supprimerPoint the previous point is selected, so its index equals
			// the deleted index minus one. Example: deleting index 4 selects 3, and this
			// re-inserts the point at 4.
			if (segmentCour.indexOf(pointEditeCour) == (indiceDernierSupprime - 1) && dernierSupprime != null) {
				segmentCour.add(primage, dernierSupprime);
				dernierSupprime = null;
				indiceDernierSupprime = -1;
				vue.construireLesPathDelegue();
				sauverLesPoints(false);
			} else {
				// Otherwise a midpoint is inserted between the selected point and the next. At the
				// last point of a segment nothing is inserted.
				if (primage < segmentCour.size()) pednouv = segmentCour.get(primage);
				if (pednouv != null) {
					point_trace milieu = pointEditeCour.createMedian(pednouv, isRoute());
					segmentCour.add(primage, milieu);
					sauverLesPoints(false);
				}
			}
			recalcul_totaux();
		}
	}


	void joindreSegment() {
		// Does nothing for the first segment or when there is only one segment.
		int iseg = data_segs.indexOf(segmentCour);
		if (data_segs.size() < 2 || iseg == 0) return;
		Segment seg = data_segs.get(iseg - 1);

		// The former first point of the merged segment stays selected, marking the join.
		point_trace extseg = segmentCour.get(0);
		for (point_trace pt : segmentCour) {
			seg.add(pt);
		}
		data_segs.remove(iseg);
		segmentCour = seg;
		setEditPointCour(extseg, seg, true);
	}

	void supprimerDebut(int ix_seg, int ix_p) {
		// Drops whole segments first, then points of the new first segment. Example: (1, 3) drops
		// segment 0 and the first 3 points of segment 1. The result is written synchronously.
		for (int i = 0; i < ix_seg; i++) data_segs.remove(0);
		for (int i = 0; i < ix_p; i++) data_segs.get(0).remove(0);
		recalcul_totaux();
		sauverLesPointsDelegue();
	}

	void supprimerFin(int ix_seg, int ix_p) {
		// Keeps the points up to and including ix_p in segment ix_seg and drops every later
		// segment. Example: 10 points with ix_p 3 keeps points 0 to 3.
		int size = data_segs.get(ix_seg).size();
		for (int i = ix_p; i < size - 1; i++) {
			data_segs.get(ix_seg).remove(ix_p + 1);
		}
		size = data_segs.size();
		for (int i = ix_seg; i < size - 1; i++) {
			data_segs.remove(ix_seg + 1);
		}
		recalcul_totaux();
		sauverLesPointsDelegue();
	}

	public void diviserTrace() {
		// Makes two copies and trims them with indices taken from this trace, so both copies must
		// keep its segment layout. Both copies include the split point. This trace is left
		// unchanged.
		final int ix_p = segmentCour.indexOf(pointEditeCour);
		final int ix_s = data_segs.indexOf(segmentCour);
		final Mag_reperes_traces_file mag = (Mag_reperes_traces_file) ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
		Cont_trace tr1 = mag.creerParDuplication(this, TelvarelApplication.getInstance().getString(R.string.diviser_trace_debut), true);
		Cont_trace tr2 = mag.creerParDuplication(this, TelvarelApplication.getInstance().getString(R.string.diviser_trace_fin), true);
		tr1.supprimerFin(ix_s, ix_p);
		tr2.supprimerDebut(ix_s, ix_p);
		if (tr1.isParentInCloud()) {
			tr1.migrateToCloud();
		}
		if (tr2.isParentInCloud()) {
			tr2.migrateToCloud();
		}
	}

	/**
	 * Coupe le segment courant au point édité : les points à partir de ce point
	 * forment un nouveau segment qui devient le segment courant
	 */
	boolean diviserSegment() {
		int ix_p = segmentCour.indexOf(pointEditeCour);
		// Each half keeps at least two points. Example: 6 points split at 3 gives points 0 to 2
		// and 3 to 5.
		if (ix_p <= 1 || ix_p == segmentCour.size() - 1) return false;

		int ix_s = data_segs.indexOf(segmentCour);
		Segment tmp = new Segment();

		for (int i = ix_p; i < segmentCour.size(); i++) {
			tmp.add(segmentCour.get(i));
		}
		int size = segmentCour.size();
		// Removes at the same index, with the size taken beforehand, because each removal shifts
		// the remaining points down.
		for (int i = ix_p; i < size; i++) {
			segmentCour.remove(ix_p);
		}

		data_segs.add(ix_s + 1, tmp);
		sauverLesPoints(false);
		recalcul_totaux();
		vue.construireLesPathDelegue();
		// The new second half becomes the current segment.
		segmentCour = tmp;
		return true;
	}


	private AlertDialog.Builder builder2;

	boolean diviserTraceApresConfirmation() {
		int ix_p = segmentCour.indexOf(pointEditeCour);
		int ix_s = data_segs.indexOf(segmentCour);
		// Only valid at the first point of a segment other than the first.
		if (ix_s == 0 || ix_p != 0) return false;

		// The dialog is built once and reused, and its listeners work on this track.
		if (builder2 == null) {
			builder2 = new AlertDialog.Builder(TelvarelApplication.getInstance().getCurrentActivity());
			builder2.create();
			builder2.setTitle(TelvarelApplication.getInstance().getString(R.string.diviser_trace));
			builder2.setMessage(TelvarelApplication.getInstance().getString(R.string.diviser_trace_infos));
			builder2.setPositiveButton(TelvarelApplication.getInstance().getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Confirming first joins the segment back onto the previous one, with the join
					// point selected. The whole track is then split there into two new tracks.
					joindreSegment();
					sauverLesPoints(false);
					vue.construireLesPathDelegue();
					diviserTrace();
					TelvarelActivity.telvarelActivity.refreshDockTraceEdit();
				}
			});
			builder2.setNegativeButton(TelvarelApplication.getInstance().getString(R.string.annuler), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
				}
			});
		}
		builder2.show();

		return true;
	}

	void supprimerSegmentCour() {
		final int ix_seg_cour = data_segs.indexOf(segmentCour);
		// Selects the previous segment, or the new first one when the first is deleted, and its
		// last point. That segment must not be empty.
		data_segs.remove(ix_seg_cour);

		segmentCour = data_segs.get(Math.max(0, ix_seg_cour - 1));
		setDernierEditPointCour();
	}

	private AlertDialog.Builder builder;
	private AlertDialog dialogueJoindreOuSupprimerSegment;

	void supprimerPoint() {
		if (pointEditeCour != null) {

			int ix = segmentCour.indexOf(pointEditeCour);
			// A navigable point's beacon is removed first, whatever happens to the point.
			if (pointEditeCour.isNavigable()) donneesGuidage.supprimerGuidageBalise(pointEditeCour);
			// Interior point in a segment of more than two points: it is removed, kept for undo,
			// and the previous point is selected.
			if (ix - 1 >= 0 && segmentCour.size() > 2) {
				point_trace apres_cour = segmentCour.get(ix - 1);
				dernierSupprime = segmentCour.get(ix);
				indiceDernierSupprime = ix;
				segmentCour.remove(ix);
				setEditPointCour(apres_cour, segmentCour, true);
				sauverLesPoints(false);
				vue.construireLesPathDelegue();
			} else if (data_segs.size() > 1 && segmentCour != data_segs.get(0)) {
				builder = new AlertDialog.Builder(TelvarelActivity.telvarelActivity);
				dialogueJoindreOuSupprimerSegment = builder.create();
				builder.setTitle(TelvarelApplication.getInstance().getString(R.string.joindre_ou_supprimer));
				builder.setPositiveButton(TelvarelApplication.getInstance().getString(R.string.joindre_segment), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						joindreSegment();
						sauverLesPoints(false);
						vue.construireLesPathDelegue();
						TelvarelActivity.telvarelActivity.refreshDockTraceEdit();
					}
				});

				builder.setNegativeButton(TelvarelApplication.getInstance().getString(R.string.supprimer_segment), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						supprimerSegmentCour();
						sauverLesPoints(false);
						vue.construireLesPathDelegue();
					}
				});

				builder.show();


			} else if (segmentCour == data_segs.get(0) && segmentCour.size() > 1) {
				segmentCour.remove(0);
				setEditPointCour(segmentCour.get(0), segmentCour, true);

				sauverLesPoints(false);
				vue.construireLesPathDelegue();
			}
			recalcul_totaux();
			TelvarelActivity.telvarelActivity.getVueDenivLayout().updatePathProfile();
		}
	}

	boolean isNavigable() {
		// Routes count as navigable. Other tracks need at least one navigable point that does not
		// end a segment.
		if (isRoute()) return true;

		boolean result = false;
		for (Segment seg : data_segs) {
			for (point_trace pt : seg) {
				if (pt.isNavigable() && !seg.isExtremite(pt)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	void toggleNavigable() {

		if (pointEditeCour != null) {
			// When a point stops being navigable, its beacon is removed so guidance does not keep
			// it.
			pointEditeCour.toggleNavigable();
			if (donneesGuidage == null) donneesGuidage = new DonneesGuidage(this);
			if (!pointEditeCour.isNavigable()) {
				donneesGuidage.supprimerGuidageBalise(pointEditeCour);
			}
			sauverLesPoints(false);
		}
	}

	@Override
	public void onDraw(Canvas canvas, int posX, int posY, int dimX, int dimY, Paint p) {

	}


	public static String temps_format(double tps) {
		// One hour or more gives hours and minutes, otherwise minutes and seconds. Example: 3725
		// gives "01h02'", and 125 gives "02'05".
		final int hours = (int) (tps / 3600);
		tps = tps % 3600;
		final int min = (int) (tps / 60);
		tps = tps % 60;
		final int sec = (int) tps;
		if (Math.abs(hours) > 0) return String.format("%02dh%02d'", hours, min);
		else return String.format("%02d'%02d", min, sec);

	}

	String maj_bt_info(int bt, boolean rotation) {
		return maj_bt_info(bt, rotation, true);
	}

	String maj_bt_info(int bt, boolean rotation, boolean longversion) {
		// Builds the text of button bt for the current mode. With rotation, the button's display
		// state advances first, except for button 2 outside following. While following, pos_cour
		// must be set, as activer_suivi ensures.
		String result = "";


		miles = SettingsRepository.get(BooleanSetting.SHOW_NAUTICAL_MILES);

		if (suivi == Suivi.SUIVI_TRACE) {
			switch (bt) {
				case 1:
					if (rotation) etat_bt_info[0] = (etat_bt_info[0] + 1) % 2; //nb etats pour le bouton
					int ecran = etat_bt_info[bt - 1];
					// Kilometres use 0.001. The other factor applies when nautical miles are
					// shown.
					double distance_tot = data_segs.dist_tot * (miles ? 0.0005399568034557236 : 0.001);
					double distance = troncon_actif.dep_O + (troncon_actif.OPprime > 0 ? troncon_actif.OPprime : 0);
					distance *= miles ? 0.0005399568034557236 : 0.001;
					// State 1 shows distance done minus total, a negative value counting down what
					// remains.
					result = longversion ? String.format(miles ? "%.2f mn" : "%.2f km", ecran != 0 ? (distance - distance_tot) : distance) : String.format
						("%.2f", ecran != 0 ? (distance - distance_tot) : distance);
					break;
				case 2:
					result = !Double.isNaN(troncon_actif.PPprime) ? String.format("%.0fm %s", Math.abs(troncon_actif.PPprime), (troncon_actif.PPprime < 0 ? TelvarelApplication.getInstance().getString(R.string.gauche_route) : TelvarelApplication.getInstance().getString(R.string.droite_route))) : "----" ;
					break;
				case 3:
					if (rotation) etat_bt_info[2] = (etat_bt_info[2] + 1) % 3;
					int etat = etat_bt_info[bt - 1];
					if (etat == 0) //temps total enregistrement
						result = String.format("T %s", temps_format((pos_cour.gps_gsm.getTime() - t_top_dep.getTime()) / 1000));
					else if (etat == 1 || etat == 2) {
						double tps_total = (pos_cour.gps_gsm.getTime() - t_top_dep.getTime()) / 1000;

						double distance_avancee = troncon_actif.dep_O + troncon_actif.OPprime;
						// Remaining time assumes the same pace as since following began. Example:
						// 1800 s to cover 3000, with 6000 left, gives 3600 s.
						double tps_restant_sec = tps_total * (data_segs.dist_tot - distance_avancee) / (distance_avancee - dist_top_dep);
						logger.debug("2 temps restant (en sec) " + tps_restant_sec);
						//on recoit tps_restant en secondes
						if (etat == 1) {
							result = tps_restant_sec < 0 ? "--:--" : String.format("T -%s", temps_format(tps_restant_sec));
						} else {
							Date d = new Date((long) (pos_cour.gps_gsm.getTime() + tps_restant_sec * 1000));
							result = String.format("ETA %02dh%02d'", d.getHours(), d.getMinutes());
						}
					}
					break;
				case 4:
					if (rotation) etat_bt_info[3] = (etat_bt_info[3] + 1) % 2;
					if (etat_bt_info[bt - 1] != 0)
						result = longversion ? String.format(miles ? "Vi %.1f\nnds" : "Vi %.1f\nkm/h", pos_cour.vitesse_calc * (miles ? IGN_const.MS2ND : 3.6)) : String.format("%.1f", pos_cour.vitesse_calc * (miles ? IGN_const.MS2ND : 3.6));

					else {

						double duree_suivi = (pos_cour.gps_gsm.getTime() - t_top_dep.getTime()) / 1000;
						double distance_av = troncon_actif.dep_O + troncon_actif.OPprime - dist_top_dep;
						result = longversion ? String.format(miles ? "Vm %.1f\nnds" : "Vm %.1f\nkm/h", distance_av / duree_suivi * (miles ? IGN_const.MS2ND : 3.6)) : String.format("%.1f", distance_av / duree_suivi * (miles ? IGN_const.MS2ND : 3.6));
					}
					break;
			}
		} else if (suivi == Suivi.SUIVI_ROUTE) {
			switch (bt) {
				case 1:
					if (rotation) etat_bt_info[0] = (etat_bt_info[0] + 1) % 3;
					int etat = etat_bt_info[bt - 1];
					double distance_tot = data_segs.dist_tot * (miles ? 0.0005399568034557236 : 0.001);
					double distance = troncon_actif.dep_O + (troncon_actif.OPprime > 0 ? troncon_actif.OPprime : 0);
					distance *= miles ? 0.0005399568034557236 : 0.001;
					if (etat == 0) {

						result = longversion ? String.format(miles ? "%.2f mn" : "%.2f km", distance) : String.format("%.2f", distance);
					} else if (etat == 1) result = longversion ? String.format(miles ? "%.2f mn" : "%.2f km", (distance - distance_tot)) : String.format("%.2f",
						(distance - distance_tot));
					else if (etat == 2) result = longversion ? String.format(miles ? "W %.2f mn" : "W %.2f km", (troncon_actif.OPprime - troncon_actif.OD) * (miles ? 0.0005399568034557236 : 0.001)) : String.format("W%.2f", (troncon_actif.OPprime - troncon_actif.OD) * (miles ? 0.0005399568034557236 : 0.001));
					break;
				case 2:
					if (rotation) etat_bt_info[1] = (etat_bt_info[1] + 1) % 2;

					int ecran = etat_bt_info[bt - 1];
					if (ecran == 0) {
						result = !Double.isNaN(troncon_actif.PPprime) ? String.format("%.0fm %s", Math.abs(troncon_actif.PPprime), (troncon_actif.PPprime < 0 ? TelvarelApplication.getInstance().getString(R.string.gauche_route) : TelvarelApplication.getInstance().getString(R.string.droite_route))) : "----";
					} else if (ecran == 1) //azimuth wp
						result = String.format("Azw %.0f°", troncon_actif.dir_PD * (180.0 / Math.PI));
					break;
				case 3:
					if (rotation) etat_bt_info[2] = (etat_bt_info[2] + 1) % 5;
					etat = etat_bt_info[bt - 1];
					if (etat == 0) //temps total enregistrement
						result = String.format("T %s", temps_format((pos_cour.gps_gsm.getTime() - t_top_dep.getTime()) / 1000));
					else if (etat == 1 || etat == 2) {
						double tps_total = (pos_cour.gps_gsm.getTime() - t_top_dep.getTime()) / 1000;

						double distance_avancee = troncon_actif.dep_O + troncon_actif.OPprime;
						double tps_restant_sec = tps_total * (data_segs.dist_tot - distance_avancee) / (distance_avancee - dist_top_dep);
						//on recoit tps_restant en secondes
						if (etat == 1) {
							result = tps_restant_sec < 0 ? "--:--" : String.format("T -%s", temps_format(tps_restant_sec));
						} else {
							Date d = new Date((long) (pos_cour.gps_gsm.getTime() + tps_restant_sec * 1000));
							result = String.format("ETA %02dh%02d'", d.getHours(), d.getMinutes());
						}
					} else if (etat == 3 || etat == 4) {
						double tps_total = (pos_cour.gps_gsm.getTime() - t_top_dep.getTime()) / 1000;

						double distance_avancee = troncon_actif.dep_O + troncon_actif.OPprime;
						// States 3 and 4 project the same pace onto what remains of the current
						// leg only: time and arrival at the next waypoint.
						double tps_restant_sec = tps_total * (troncon_actif.OD - troncon_actif.OPprime) / (distance_avancee - dist_top_dep);
						//on recoit tps_restant en secondes
						if (etat == 3) {
							result = tps_restant_sec < 0 ? "--:--:--" : String.format("Tw %s", temps_format(tps_restant_sec));
						} else {
							Date d = new Date((long) (pos_cour.gps_gsm.getTime() + tps_restant_sec * 1000));
							result = String.format("ETAw %02dh%02d'", d.getHours(), d.getMinutes());
						}
					}
					break;
				case 4:
					if (rotation) etat_bt_info[3] = (etat_bt_info[3] + 1) % 2;
					if (etat_bt_info[bt - 1] != 0)
						result = longversion ? String.format(miles ? "Vi %.1f\nnds" : "Vi %.1f\nkm/h", pos_cour.vitesse_calc * (miles ? IGN_const.MS2ND : 3.6)) : String.format("%.1f", pos_cour.vitesse_calc * (miles ? IGN_const.MS2ND : 3.6));
					else {

						double duree_suivi = (pos_cour.gps_gsm.getTime() - t_top_dep.getTime()) / 1000;
						double distance_av = troncon_actif.dep_O + troncon_actif.OPprime - dist_top_dep;
						result = longversion ? String.format(miles ? "Vm %.1f\nnds" : "Vm %.1f\nkm/h", distance_av / duree_suivi * (miles ? IGN_const.MS2ND : 3.6)) : String.format("%.1f", distance_av / duree_suivi * (miles ? IGN_const.MS2ND : 3.6));
					}
					break;
			}
		} else {


			switch (bt) {
				case 1:
					double distance = data_segs.dist_tot * (miles ? 0.0005399568034557236 : 0.001);
					result = longversion ? String.format(miles ? "%.2f mn" : "%.2f km", distance) : String.format("%.2f", distance);
					break;
				case 2:
					int ecran = etat_bt_info[bt - 1];
					// Reads the state before advancing it, so a rotating tap shows the value of
					// the previous state.
					double denivele = ecran != 0 ? data_segs.deniv_neg : data_segs.deniv_posi;
					result = String.format(longversion ? "%+.0f m" : "%+.0f", denivele);
					if (rotation) etat_bt_info[1] = (etat_bt_info[1] + 1) % 2;
					break;
				case 3:
					// While this track is being recorded, wall-clock time since the start is
					// shown, pauses included. Otherwise the stored recorded duration is shown.
					if (ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.isTraceActive(this)) {
						try {
							result = temps_format((System.currentTimeMillis() - t_top_dep.getTime()) / 1000);
						} catch (Exception e) {
							result = "";
						}
					} else result = getDuree();
					break;
				case 4:

					if (rotation) etat_bt_info[3] = (etat_bt_info[3] + 1) % 2;

					if (etat_bt_info[bt - 1] != 0) {
						double vitesseCalc = Position.getInstance().getPosition().vitesse_calc;
						result = longversion ? String.format(miles ? "Vi %.1f\nnds" : "Vi %.1f\nkm/h", vitesseCalc * (miles ? IGN_const.MS2ND : 3.6)) : String.format("%.1f", vitesseCalc * (miles ? IGN_const.MS2ND : 3.6));

					} else {
						double vitesseMoy = data_segs.duree != 0 ? data_segs.dist_tot / data_segs.duree * (miles ? IGN_const.MS2ND : 3.6) : 0;
						result = longversion ? String.format(miles ? "Vm %.1f\nnds" : "Vm %.1f\nkm/h", vitesseMoy) : String.format("%.1f", vitesseMoy);
					}
					break;
			}
		}
		return result;
	}

	/**
	 * alerte_WP latches the waypoint sounds until the position leaves the alert band.
	 * t_ecart_route holds when the last off-track sound played, 0 if none has.
	 */
	private boolean alerte_WP = false;
	private long t_ecart_route = 0;

	void consolider_altitude(TrackDetailsActivity tda) {
		logger.info("ELEVATION", "Getting elevation for a track...");
		trackDetailsActivity = tda;
		// Only one request chain at a time. The activity is still replaced, so the running chain
		// reports to the latest one.
		if (profileur != null) return; //une consolidation est déjà en cours
		// A fresh profile is registered with the descriptor, and its default empty segment is
		// removed so it holds only segments returned by the service.
		pts_profil = new ModeleTraceCloud();
		((CD_Trace_file) traceData).thePointsMNTFile.update(pts_profil);
		pts_profil.remove(0);
		profileur = new Service_altimetrie(Cont_trace.this);
		this.segCour = 0; //saut des segments vides
		// Segments with one point or fewer have no profile and are skipped. retourAltimetrie then
		// continues from segCour.
		while (segCour < data_segs.size() && data_segs.get(segCour).size() <= 1) {
			segCour++;
		}
		if (segCour < data_segs.size() && data_segs.get(segCour).size() > 1)
			pts_profil.add(profileur.profilPolyPoint(data_segs.get(segCour)));

	}

	/**
	 * Index of the segment whose profile was last requested.
	 */
	private int segCour;
	private TrackDetailsActivity trackDetailsActivity;
	private Service_altimetrie profileur;

	@Override
	public void abort() {
		// Ends the chain: climb and descent are computed from what arrived, and the view is
		// updated. The partial profile is not saved.
		profileur = null;
		calculDenivMNT(pts_profil); //calcule denivelé suivant MNT en ne prenant pas en compte les points gps
		trackDetailsActivity.updateView(true);
	}


	//Appelé par le service altimetrie, permet de poursuivre la demande segment par segment
	@Override
	public void retourAltimetrie(Service_altimetrie espaceLoisir, boolean fini) {

		// A finished segment moves on to the next one with at least two points. After the last
		// one, climb and descent are computed and the profile is saved. Unfinished calls only
		// refresh the view.
		if (fini) {

			segCour++;
			while (segCour < data_segs.size() && data_segs.get(segCour).size() <= 1) {
				segCour++;
			}
			if (segCour < data_segs.size() && data_segs.get(segCour).size() > 1) {
				//pas la derniere requete
				trackDetailsActivity.updateView(false);
				pts_profil.add(profileur.profilPolyPoint(data_segs.get(segCour)));
			} else {
				profileur = null;
				calculDenivMNT(pts_profil); //calcule denivelé suivant MNT en ne prenant pas en compte les points gps

				trackDetailsActivity.updateView(true);
				sauverLesPointsMNT();
			}
		} else {
			trackDetailsActivity.updateView(false);
		}

	}

	/**
	 * The last handler made by createAnalyseurResultatTrace, kept so it stays reachable while the
	 * transfer runs.
	 */
	ResultatEmbarquementTrace resultatEmbarquementTrace;

	ResultatEmbarquementTrace createAnalyseurResultatTrace(boolean embarquement) {
		resultatEmbarquementTrace = new ResultatEmbarquementTrace(embarquement);
		return resultatEmbarquementTrace;
	}

	class ResultatEmbarquementTrace implements delegation_transfert {
		boolean embarquement;

		ResultatEmbarquementTrace(boolean embarquement) {
			this.embarquement = embarquement;
		}

		@Override
		public boolean retour_transfert(InputStream iscour, Transfert_http.HttpStatusResponse statusResponse) {
			boolean result = false;
			logger.debug("retour_transfert embarquement : taille " + statusResponse.tailleReponse + ", code reponse " + statusResponse.codeReponse);
			// A null stream yields false and no message. Otherwise the outcome is shown as a toast
			// on the UI thread, since this callback is not assumed to run on it.
			if (iscour != null) {
				EspaceLoisir el = EspaceLoisir.getInstance();
				String strres = el.streamToJson(iscour);
				logger.debug(strres) ;
				StringBuilder info = new StringBuilder();
				result = parseRetour(strres, info);
				final String mess = new StringBuilder("IGNrando :\n").append(embarquement?"Embarquement":"Débarquement").append(" du parcours ").append(traceData.getTitre()).append("\n").append(info).toString();
				logger.debug(mess);
				TelvarelActivity.telvarelActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(TelvarelActivity.telvarelActivity, mess,
							Toast.LENGTH_SHORT).show();
					}
				});

			}
			return result;

		}

		private boolean parseRetour(String strJson, StringBuilder info) {
			boolean success = false;
			String message;
			try {
				JSONObject json = new JSONObject(strJson);
				// On success the reply's result gets "Ok" appended, otherwise its message.
				// Malformed JSON leaves message null, which StringBuilder appends as "null".
				success = json.optBoolean("success");
				if (success) {
					message = json.optString("result") + "Ok";
				} else {
					message = json.optString("message");
				}
			} catch (JSONException e) {
				logger.debug("JSON Parse Error " + e);
				logger.trace(StringUtil.traceStackTrace(e));
				message = null;
			}
			if (message != null) {
				try {
					byte[] bytes = message.getBytes("UTF-8");
					message = new String(bytes, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					logger.warn("DRAW", "Exception: " + e);
				}
			}
			info.append(message);
			return success;
		}
	}

	@EntryPoint
	@InstallIn(SingletonComponent.class)
	interface NewItineraryServiceEntryPoint {
		/**
		 * Lets this class, created with new, obtain the singleton itinerary service from Hilt.
		 */
		NewItineraryService itineraryService();
	}

	public static long colorIntARGBToLongABGR(int c) {
		long l = c;
		// Spreads each 8-bit channel to 16 bits (x / 255 × 65535): red into bits 0–15, green into
		// 16–31, blue into 32–47, with the top 16 bits set to all ones. Example: red 0xFF gives
		// 0xFFFF in the low bits.
		return (long) (((l & 0xff0000L) >> 16) / 255.0 * 65535.0) | ((long) ((0xffL & l) / 255.0 * 65535.0) << 32
			| 0xffff000000000000L | (long) (((0xff00L & l) >> 8) / 255.0 * 65535.0) << 16);
	}

	public static int colorLongABGRToIntARGB(long c) {
		// Takes the high byte of each 16-bit channel: bits 8–15 become red, 24–31 green, 40–47
		// blue, and the top byte alpha. For values built by the converter above, the high byte
		// equals the original 8-bit channel.
		return (int) ((c & 0xff00L) << 8
			| ((~0xffffffffffffffL & c) >>> 32 | (0xff0000000000L & c) >> 40 | (0xff000000L & c) >> 16));
	}

	boolean isSupprimable() {
		// Every track can be deleted.
		return true;
	}

	/**
	 * Id of the track whose points ajouterALaBaseDesTraces is writing, or -1. Static, so shared by
	 * all tracks.
	 */
	static private int traceNaissanteId = -1;

	enum EtatPoints {
		/**
		 * EN_FLASH means only stored, EN_RESTAURATION means loading, EN_MEMOIRE means loaded. Only
		 * EN_MEMOIRE tracks are drawn.
		 */
		EN_MEMOIRE, EN_FLASH, EN_RESTAURATION ;
	}

	enum Suivi {
		SUIVI_NON,
		SUIVI_ROUTE,
		SUIVI_TRACE;
	}

	enum TypeOutilTrace {
		DEPLACER {
			@Override
			public TypeOutilTrace next(boolean route) {
				// For routes the freehand and itinerary tools are skipped.
				return route ? SEGMENT : MAGIC;
			}
		}, MAGIC, ITINERAIRE, SEGMENT {
			@Override
			public TypeOutilTrace next(boolean route) { //circular
				return DEPLACER;
			}
		};

		public TypeOutilTrace next(boolean route) {
			// Default step to the next constant by ordinal. SEGMENT, the last, overrides it to
			// wrap around.
			return values()[this.ordinal() + 1];
		}
	}

	enum TypeTrace {
		/**
		 * TRACE_SAISIE is drawn by hand, TRACE_ENREGISTREE recorded. ROUTE points are all
		 * navigable, as ajout_point and recalcul_totaux enforce.
		 */
		TRACE_SAISIE, TRACE_ENREGISTREE, ROUTE;
	}

	static class ModeleTraceCloud extends ModeleTrace {

		/**
		 * Fixed so that serialised models written earlier can still be read.
		 */
		static final long serialVersionUID = 3000;
		/**
		 * Cloud-sync bookkeeping read and written through the container interface: version number,
		 * id and sync state.
		 */
		long version = 0;
		String did = "1234";
		MyFolder.EtatSynchro etatSynchro;

		void setModel(ModeleTrace modele) {
			// Copies totals and bounds, then replaces the contents with the same Segment objects,
			// not copies.
			duree = modele.duree;
			dist_tot = modele.dist_tot;
			Vmaxi = modele.Vmaxi;
			Vseuil = modele.Vseuil;
			deniv_posi = modele.deniv_posi;
			deniv_neg = modele.deniv_neg;
			lat_min = modele.lat_min;
			lat_max = modele.lat_max;
			long_min = modele.long_min;
			long_max = modele.long_max;
			clear();
			for (Segment seg : modele) {
				add(seg);
			}
		}

		@Override
		public ModeleTrace cloner() {
			// Shallow clone for the fields, then deep copies of the segments. The copy is taken
			// under the same lock as appends during resume.
			final ModeleTraceCloud result = (ModeleTraceCloud) clone();
			result.clear();
			synchronized (MyScrollView.mutex) {
				for (Segment seg : this) {
					result.add(seg.cloner());
				}
			}
			return result;
		}

		@Override
		ModeleTrace inverser() {
			final ModeleTraceCloud result = new ModeleTraceCloud();
			ModeleTrace m = this;
			result.did = did;
			// Copies bounds and totals, then swaps climb and descent, since reversed direction
			// turns climbs into descents.
			result.setModel(m); //pour initialiser les dim
			result.deniv_posi = deniv_neg;
			result.deniv_neg = deniv_posi;
			result.version = version;
			result.clear();
			for (Segment seg : this) {
				// Inserting each reversed segment at the front reverses the segment order too.
				result.add(0, seg.inverser());
			}
			return result;
		}

		@Override
		public void setDid(String did) {
			this.did = did;
		}

		@Override
		public void setVersion(long version) {
			this.version = version;
		}

		@Override
		public String getVersion() {
			return "" + version;
		}

		@Override
		public long getVersionLong() {
			return version;
		}

		@Override
		public String getDid() {
			return did;
		}

		@Override
		public String toString() {
			// Includes the identity hash so distinct copies with equal totals can be told apart in
			// logs.
			return String.format("did %s duree %f  dist_tot %f hcodes %x ", did, duree, dist_tot, this.hashCode());

		}

		@Override
		public MyFolder.EtatSynchro getEtatSynchro() {
			return etatSynchro;
		}

		@Override
		public void setEtatSynchro(MyFolder.EtatSynchro etat) {
			this.etatSynchro = etat;
		}

	}

	/**
	 * A list of segments with totals cached beside them. The totals are only correct after
	 * recalcul_totaux, or after the incremental updates of enregistrer_pt.
	 */
	static class ModeleTrace extends ArrayList<Segment> implements MyFile.Data, Serializable {

		double long_min;
		double long_max;
		double lat_min;
		double lat_max;
		double dist_tot;
		double duree;
		double deniv_posi, deniv_neg;
		double Vmaxi;
		double Vseuil;

		static final long serialVersionUID = -6458620234446167204L;

		ModeleTrace() {
			// Starts with one empty segment, so appending to the last segment always has a target.
			// Bounds start inverted, so the first Math.max or Math.min replaces them.
			super(1);
			add(new Segment());
			lat_max = -90.0;
			lat_min = 90.0;
			long_min = 180.0;
			long_max = -180.0;
			Vseuil = 80;
			duree = 0.0;
		}

		ModeleTrace inverser() {
			ModeleTrace result = new ModeleTrace();
			// Removes the default empty segment before filling. Totals are not copied; callers
			// recompute them.
			result.remove(0);
			for (Segment seg : this) {
				result.add(0, seg.inverser());
			}
			return result;
		}


		/**
		 * supprime les segments vides et recalcule les points
		 *
		 * @return true si au moins un point
		 */
		boolean fsck() {
			// Iterates a shallow copy so that removing from this list does not disturb the scan,
			// then has each point recalculate its derived fields.
			logger.debug("fsck seg:" + size());
			int nbpts = 0;
			ModeleTrace _segs = (ModeleTrace) clone();
			for (int i = 0; i < _segs.size(); i++) {
				int size = _segs.get(i).size();
				if (size == 0) {
					remove(i);
					_segs.remove(i);
				}
				nbpts += size;

			}
			for (Segment seg : _segs) {
				for (point_trace pt : seg) {
					pt.recalcul();
				}
			}

			return nbpts != 0;
		}

		boolean hasNavigable() {
			boolean result = false;
			for (Segment seg : this) {
				for (point_trace pt : seg) {
					// Points that start or end a segment do not count.
					if (pt.navigable && !seg.isExtremite(pt)) {
						result = true;
						break;
					}
				}
			}
			return result;
		}

		double getLongueur() {

			double distance = 0;
			for (Segment seg : this) {
				distance += seg.getLongueur();
			}
			return distance;

		}

		boolean isVide() {
			return nbPoints() == 0;
		}

		int nbPoints() {
			int nb_pts = 0;
			for (Segment seg : this) {
				nb_pts += seg.size();
			}
			return nb_pts;
		}

		AltiMinMax getAltiMinMaxLongueur() {
			AltiMinMax amp = new AltiMinMax();
			// Combines the per-segment ranges and adds the straight gap between the end of each
			// segment and the start of the next. An empty segment makes the gap lookup throw; its
			// contribution is then skipped. An empty model returns a default AltiMinMax.
			if (size() == 1) {
				return get(0).getAltiMinMaxLongueur();
			} else if (size() > 1) {
				amp = get(0).getAltiMinMaxLongueur();
				for (int i = 1; i < size(); i++) {
					AltiMinMax ss_amp = get(i).getAltiMinMaxLongueur();
					try {
						amp.longueur += ss_amp.longueur + Geo_coords.distance_de_wgs(get(i - 1).get(get(i - 1).size() - 1).loc2d, get(i).get(0).loc2d);
						if (ss_amp.alti_max > amp.alti_max) amp.alti_max = ss_amp.alti_max;
						if (ss_amp.alti_min < amp.alti_min) amp.alti_min = ss_amp.alti_min;
					} catch (IndexOutOfBoundsException e) {
						logger.warn("DRAW", "IndexOutOfBoundsException");
					}
				}
			}
			return amp;
		}

		point_trace getLastPoint() {
			point_trace pt = null;
			// Only looks at the last segment. If that one is empty, null is returned even when
			// earlier segments have points.
			try {
				final Segment s = get(size() - 1);
				pt = s.get(s.size() - 1);
			} catch (Exception e) {
				pt = null;
				logger.warn("DRAW", "Exception: " + e);
			}
			return pt;
		}

		point_trace getFirstPoint() {
			// Skips empty segments. Returns null only when there are no points at all.
			for (Segment s : this) {
				if (s.size() > 0) return s.get(0);
			}
			return null;
		}

		Segment ajouterSegment() {
			Segment newseg = new Segment();
			add(newseg);
			return newseg;
		}

		@Override
		public String toString() {
			return "duree " + duree + " dist_tot " + dist_tot;
		}

		@Override
		public ModeleTrace cloner() {
			final ModeleTrace result = (ModeleTrace) clone();
			result.clear();
			synchronized (MyScrollView.mutex) {
				for (Segment seg : this) {
					result.add(seg.cloner());
				}
			}
			return result;
		}

		@Override
		public String getVersion() {
			return "0";
		}

		@Override
		public boolean save(File f) {
			// Java serialisation of the whole model. Failures are only logged, and true is always
			// returned.
			try {
				FileOutputStream file_image = new FileOutputStream(f);
				ObjectOutputStream file = new ObjectOutputStream(file_image);
				file.writeObject(this);
				file.close();
			} catch (Exception e) {
				logger.trace(StringUtil.traceStackTrace(e));
				logger.debug("sauverLesPoints " + e);
			}
			return true;
		}

		@Override
		public ModeleTrace loadFromFile(File f) {
			// Returns a new model or null. The current object is never changed, so callers must
			// keep or replace it themselves.
			ModeleTrace result = null;
			try {
				FileInputStream file_image;
				file_image = new FileInputStream(f);
				logger.debug(getClass().getName() + "  loadFromFile " + f.getAbsolutePath() + " " + f.length());
				ObjectInputStream file = new ObjectInputStream(file_image);
				result = (ModeleTrace) file.readObject();

				file.close();
			} catch (Exception e) {
				logger.debug(e.toString());
			}
			return result;
		}

		@Override
		public ModeleTrace loadFromStream(InputStream iss) {
			ModeleTrace result = null;
			try {
				logger.debug(getClass().getName() + " load from stream");

				// Closing the object stream also closes the caller's stream.
				ObjectInputStream file = new ObjectInputStream(iss);
				result = (ModeleTrace) file.readObject();
				file.close();

			} catch (Exception e) {
				logger.debug(e.toString());
			}
			return result;
		}

		@Override
		public void setDid(String did) {
		}

		@Override
		public long getVersionLong() {
			return 0;
		}

		@Override
		public void setVersion(long version) {
		}

		@Override
		public MyFolder.EtatSynchro getEtatSynchro() {
			return MyFolder.EtatSynchro.SYNCHRONISE;
		}

		@Override
		public void setEtatSynchro(MyFolder.EtatSynchro etat) {
		}

		@Override
		public String getDid() {
			return "";
		}
	}

}
