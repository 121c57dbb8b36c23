/*
 * Builds screen-space Path objects for one track's segments on a background task, then draws them
 * onto a Canvas. It also draws point beads, direction arrows, cones, an info bubble and drag
 * guides. construireLesPath schedules construireLesPathDelegue, which records the screen origin in
 * OX/OY, fills four paths with coordinates relative to it, and requests a repaint. onDraw shifts
 * the canvas by the difference between OX/OY and the current origin, so paths built earlier still
 * line up. It adopts freshly built paths only when no build is running; the volatile flags
 * tracePath and constructionPath coordinate that handoff.
 */
package com.telvarel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.telvarel.settings.BooleanSetting;
import com.telvarel.settings.data.SettingsRepository;
import com.telvarel.tracks.details.TrackColor;
import com.telvarel.util.StringUtil;

import java.util.concurrent.ScheduledFuture;

/**
 * Draws one Cont_trace; all drawing reads that track's segments, follow mode and colors.
 */
public class Vue_trace {
	private static final Logger logger = Logger.getLogger(Vue_trace.class);
	private final Cont_trace current;
	/**
	 * The plain fields are replaced by the background build; onDraw draws only the *Tmp copies.
	 * The *Tmp copies are refreshed from the plain fields only while no build is in progress.
	 */
	Path pathPlein, pathSuivit, pathDash, pathDashRoute, pathPleinTmp, pathSuivitTmp, pathDashTmp, pathDashRouteTmp;
	/**
	 * tracePath is raised by onDraw around the reference swap, and constructionPath by the
	 * background task for the whole build.
	 */
	volatile boolean tracePath, constructionPath;
    long chrono;
    /**
     * Time at which the last build was scheduled, read by construireLesPath to throttle rebuilds.
     */
    long dateDernierCalcul;
    /** Origines en pixels, utilisées pour la construction de la trace,
     * qui permettent de tracer ensuite la trace de façon incrémentale si on s'est peu déplacé */
    int OX,OY;
    boolean modeSuivi;
    /**
     * Refreshed on each onDraw and read by pointDansEcran.
     */
    private int screenWidth;
	private int screenHeight;
	/**
	 * Bounding rectangle of the bubble text lines, recomputed on every draw that shows the bubble.
	 */
	Rect bulle;
	
	/**
	 * Gap in pixels between the edited point and the bottom of the bubble; the same value also
	 * widens the bubble to the right.
	 */
	final static int DISTANCE_BULLE = 50;
	Color couleur;
	static int[] COULEURS_TRACE = {0xff00ff00, 0xffff0080, 0xffffff00};
	Path trait_plein=null;
	Path trait_tirets=null;
	/**
	 * Future of the last scheduled build, handed back to executeInBackground on the next request.
	 */
	private ScheduledFuture<?> executeur;
	
	/**
	 * Starts with empty paths; the *Tmp fields stay null until the first onDraw swap, which is why
	 * onDraw null-checks them.
	 */
	Vue_trace(Cont_trace current) {
		this.current = current;
		//--------- dessin des Path (chemin tracé)------------
		pathPlein=new Path();
		pathSuivit=new Path();//emprunte une route
		pathDash=new Path(); //lignes en pointillées entre 2 segments
		pathDashRoute=new Path();// dans le cas où il y a un suivi de route
	}
	
	void setModeSuivi() {
		this.modeSuivi = true;
	}
	
	void setModeNormal() {
		this.modeSuivi = false;
	}
	
	/** construire les différent path pour les segments de la trace pour l'affichage
	 * ne reconstruit pas si le temps écoulé depuis le dernier calcul est inférieur à 10s, sauf si force
	 */
	public void construireLesPath(boolean force) {
		// Nothing is scheduled while a build runs. Otherwise a build needs force or more than
		// 10000 ms since the last scheduling. Example: last at t=0, an unforced call at t=9000
		// does nothing, one at t=10001 schedules.
		if (!constructionPath && (force || (System.currentTimeMillis() - dateDernierCalcul) >10000)) {
			// Stamped when the build is requested, not when it finishes, so the 10 s window counts
			// from the request.
			dateDernierCalcul = System.currentTimeMillis();
			// The previous future and a delay of 200 are passed in; the returned future is kept
			// for the next call.
			executeur = ModeleCartes.executeInBackground(executeur, 200, new Runnable() {
				@Override
				public void run() {
					// Raised before waiting, so any onDraw that checks it from now on keeps
					// drawing the previous *Tmp paths.
					constructionPath = true;
					// Busy-waits until tracePath is false. onDraw raises tracePath while it checks
					// constructionPath and swaps in the paths, and clears it afterwards.
					while (tracePath){}
					// The finally clears the flag even if the build throws. Without it,
					// construireLesPath would never schedule again and onDraw would never adopt
					// new paths.
					try {
						construireLesPathDelegue();
					} finally {
						constructionPath = false;
					}
				}
			});
			logger.debug(" " + executeur.hashCode());
		}
    }

	/**
	 * Walks every point of every segment in order and turns each pair of consecutive points into
	 * one or more lines. Each line goes into one of the four paths, chosen by follow mode and the
	 * result of placeTroncon. Coordinates are map pixels minus OX/OY.
	 */
	void construireLesPathDelegue() {
		Cont_trace.ModeleTrace data_segs = current.data_segs;// les segments de la trace
		chrono = System.currentTimeMillis();
    	// Reads both origin values under the same lock onDraw uses, so x and y come from one
    	// scroll state.
    	synchronized (MyScrollView.mutex) {
			OX = Cont_ign.getInstance().getXOrigineEcran(false);
			OY = Cont_ign.getInstance().getYOrigineEcran(false);
    	}
    	// New objects rather than reset, because onDraw may still be drawing the old ones through
    	// the *Tmp fields.
    	pathPlein = new Path();
		pathSuivit = new Path();
		pathDash = new Path();
		pathDashRoute = new Path();
		float X0=0, Y0=0, X1=0, Y1=0;
		boolean ajouterLigneDash = false; // la jonction avec le segment précédent est en pointillé
		int typeTroncon;
		// Kept across segments, so the first point of a segment is joined to the last point of the
		// previous segment.
		point_trace lastPointTrace = null;
		boolean first = true;
		for (Segment segmentCour : data_segs) {
        	for (point_trace p1 : segmentCour) {
        		// The very first point has no predecessor, so nothing is drawn for it.
        		if (first) {
        			first=false;
        		} else {
            		X0 = lastPointTrace.cgp.x - OX;  Y0 = lastPointTrace.cgp.y - OY;
            		X1 = p1.cgp.x - OX; Y1 = p1.cgp.y - OY;
        			// The pair that bridges the end of one segment and the start of the next goes
        			// into pathDash instead of the other paths.
        			if (ajouterLigneDash) {
            			pathDash.moveTo(X0, Y0);
						pathDash.lineTo(X1, Y1);
            			ajouterLigneDash = false;// passe après la ligne en pointillé
            		} else {
						if (current.suivi == Cont_trace.Suivi.SUIVI_NON) { //pas de suivi
							pathPlein.moveTo(X0, Y0);
							pathPlein.lineTo(X1, Y1);
						} else {
							// Returns -1 on failure; cases 0, 1 and 2 each route the pair
							// differently, and any other value adds nothing.
							typeTroncon = current.placeTroncon(segmentCour, lastPointTrace, p1);
							if (typeTroncon != -1) { //placeTroncon a réussi
								switch (typeTroncon) {
									case 0:
										// Case 0 while tracing in road-follow mode: the whole pair
										// is drawn as followed. A solid line runs from the start
										// to the projection Pprime when it exists, and a dashed
										// line runs from the current position to troncon_actif.D.
										if (current.isTrace() && current.suivi == Cont_trace.Suivi.SUIVI_ROUTE) {
											pathSuivit.moveTo(X0, Y0);
											pathSuivit.lineTo(X1, Y1);
											if (current.troncon_actif.Pprime != null) {
												Point ppp = Geo_coords.point_pour_xy(current.troncon_actif.Pprime);
												float XP = ppp.x - OX; //position de la projection
												float YP = ppp.y - OY;
												pathPlein.moveTo(X0, Y0);
												pathPlein.lineTo(XP, YP); //trace un trait entre le début du tronçon et la projection
											}
											Point pc = Geo_coords.point_pour_xy(Position.getInstance().getPosition().getMercator());
											float XC = pc.x - OX;
											float YC = pc.y - OY;
											Point D = Geo_coords.point_pour_xy(current.troncon_actif.D);
											float XD = D.x - OX;
											float YD = D.y - OY;
											pathDashRoute.moveTo(XC, YC);
											pathDashRoute.lineTo(XD, YD); //joindre la fin du troncon
										} else {
											// With a projection, the pair is split: solid from the
											// start to Pprime, followed from Pprime to the end.
											if (current.troncon_actif.Pprime != null) {
												Point ppp = Geo_coords.point_pour_xy(current.troncon_actif.Pprime);
												float XP = ppp.x - OX; //position de la projection
												float YP = ppp.y - OY;
												pathPlein.moveTo(X0, Y0);
												pathPlein.lineTo(XP, YP); //trace un trait entre le début du tronçon et la projection
												pathSuivit.moveTo(XP, YP);
												pathSuivit.lineTo(X1, Y1); //joindre la projection
											} else {
												pathSuivit.moveTo(X0, Y0);
												pathSuivit.lineTo(X1, Y1);//joindre sans projection
											}
											//si mode suivi de route -> ligne pointillée entre la position courante et le point à suivre
											if (current.suivi == Cont_trace.Suivi.SUIVI_ROUTE) {
												Point pc = Geo_coords.point_pour_xy(Position.getInstance().getPosition().getMercator());
												float XC = pc.x - OX;
												float YC = pc.y - OY;
												pathDashRoute.moveTo(XC, YC);
												pathDashRoute.lineTo(X1, Y1); //joindre le point à suivre
											}
										}
										break;
									// Case 1 draws the whole pair as followed, with no projection
									// or dashed line.
									case 1:
										pathSuivit.moveTo(X0, Y0);
										pathSuivit.lineTo(X1, Y1);//joindre sans projection
										break;
									case 2:
										// Case 2 mirrors case 0, but the solid line starts at
										// troncon_actif.O rather than at X0.
										if (current.isTrace() && current.suivi == Cont_trace.Suivi.SUIVI_ROUTE) {
											pathSuivit.moveTo(X0, Y0);
											pathSuivit.lineTo(X1, Y1);
											if (current.troncon_actif.Pprime != null) {
												Point ppp = Geo_coords.point_pour_xy(current.troncon_actif.Pprime);
												float XP = ppp.x - OX; //position de la projection
												float YP = ppp.y - OY;
												Point O = Geo_coords.point_pour_xy(current.troncon_actif.O);
												float XO = O.x - OX;
												float YO = O.y - OY;
												pathPlein.moveTo(XO, YO);
												pathPlein.lineTo(XP, YP); //trace un trait entre le début du troncon et la projection
											}
											Point pc = Geo_coords.point_pour_xy(Position.getInstance().getPosition().getMercator());
											float XC = pc.x - OX;
											float YC = pc.y - OY;
											Point D = Geo_coords.point_pour_xy(current.troncon_actif.D);
											float XD = D.x - OX;
											float YD = D.y - OY;
											pathDashRoute.moveTo(XC, YC);
											pathDashRoute.lineTo(XD, YD); //joindre la fin du troncon
										} else {
											// Here the roles swap compared with case 0: followed
											// from the start to Pprime, solid from Pprime to the
											// end.
											if (current.troncon_actif.Pprime != null) {
												Point ppp = Geo_coords.point_pour_xy(current.troncon_actif.Pprime);
												float XP = ppp.x - OX; //position de la projection
												float YP = ppp.y - OY;
												pathSuivit.moveTo(X0, Y0);
												pathSuivit.lineTo(XP, YP); //trace un trait entre le début du tronçon et la projection
												pathPlein.moveTo(XP, YP);
												pathPlein.lineTo(X1, Y1); //joindre la projection
											} else {
												pathSuivit.moveTo(X0, Y0);
												pathSuivit.lineTo(X1, Y1);//joindre sans projection
											}
											//si mode suivi de route -> ligne pointillée entre la position courante et le point à suivre
											if (current.suivi == Cont_trace.Suivi.SUIVI_ROUTE) {
												Point pc = Geo_coords.point_pour_xy(Position.getInstance().getPosition().getMercator());
												float XC = pc.x - OX;
												float YC = pc.y - OY;
												pathDashRoute.moveTo(XC, YC);
												pathDashRoute.lineTo(X0, Y0);
											}
										}
										break;
								}
								//--------------------------------fin du mode suivi----------------------------
							} else {//placeTroncon a échoué
								// When placeTroncon fails, the pair falls back to a plain solid
								// line.
								pathPlein.moveTo(X0, Y0);
								pathPlein.lineTo(X1, Y1);
							}
						}
					}
            	}
            	// Updated after the pair is drawn, so the next iteration starts its line from this
            	// point.
            	lastPointTrace = p1;
            }
        	// le premier tronçon du segment suivant est en pointillé
        	ajouterLigneDash = true;
        }
		// Requests a redraw so onDraw can adopt the new paths.
		Cont_ign.getInstance().repaint(false, "construireLesPathDelegue");
	}
	
	
	/**
	 * Draws the cached paths first, then per-point beads, arrows and cones, then the edit bubble
	 * and drag guides. All of it happens inside one save/restore and one translation.
	 */
	public void onDraw(Canvas c, delegation_touche_curseur curcour, MyScrollView.EtatScroll es,
					   point_trace editcour, Cont_trace.TypeOutilTrace deplacerOuCreer, boolean active, boolean editer, boolean modeMagicEdit) {
		logger.verbose("DRAW", "Track view");
		// ----flechettes indiquants la direction --------
		boolean direction = SettingsRepository.get(BooleanSetting.SHOW_TRACK_DIRECTION);
    	Cont_3D Cin3D = Cont_3D.getInstance();
    	boolean milles_nautiques = SettingsRepository.get(BooleanSetting.SHOW_NAUTICAL_MILES);
		Cont_trace.ModeleTrace data = current.data_segs;
		screenWidth = ModeleCartes.getInstance().getWidthPixels();
		screenHeight = ModeleCartes.getInstance().getHeightPixels();
		Paint paintNoir = new Paint();
		Paint paintT = new Paint();
		Paint paintTR = new Paint();
		Paint paintTComp = new Paint();
		Paint paintDash = new Paint();
		Paint paintDashRoute = new Paint();
		Paint paintBitmap = new Paint();
		Paint paintBulle = new Paint();
		Paint fleche = new Paint();
		paintNoir.setColor(Color.BLACK);
		paintNoir.setStrokeWidth(1);
		paintT.setColor(current.getColor());
		paintT.setStrokeWidth(3);
		paintT.setStyle(Paint.Style.STROKE);
		paintT.setShadowLayer(5, 4, 0, Color.BLACK);
		paintTComp.setColor(current.getColorComp());
		paintTComp.setStrokeWidth(3);
		paintTComp.setStyle(Paint.Style.STROKE);
		paintTComp.setShadowLayer(5, 4, 0, Color.BLACK);
		paintTR.setColor(Color.RED);
		paintTR.setStrokeWidth(3);
		paintTR.setStyle(Paint.Style.STROKE);
		paintTR.setShadowLayer(5, 4, 0, Color.BLACK);
		paintDash.setColor(-R.anim.abc_fade_in);
		paintDash.setStrokeWidth(3);
		paintDash.setStyle(Paint.Style.STROKE);
		paintDash.setStrokeCap(Paint.Cap.ROUND);
		// Dash pattern of 5 pixels on and 5 off; the route dash below uses 5 on and 10 off.
		paintDash.setPathEffect(new DashPathEffect(new float[]{5, 5},0));
		// tracé hybride direction pour le Dash Route
		int cTrace = TrackColor.getUserTrackColor().getColorInt();
		paintDashRoute.setColor(cTrace);
		paintDashRoute.setStrokeWidth(3);
		paintDashRoute.setStyle(Paint.Style.STROKE);
		paintDashRoute.setStrokeCap(Paint.Cap.ROUND);
		paintDashRoute.setPathEffect(new DashPathEffect(new float[]{5,10},0));
		fleche.setColor(cTrace);
		fleche.setStrokeWidth(2);
		fleche.setStyle(Paint.Style.STROKE);
		fleche.setShadowLayer(5, 4, 0, Color.BLACK);
		float[] distance = new float[1];
		// effectuer un translate pour retrancher à ce qu'on a dessiné les valeurs de translation effectuées depuis la construction des Path
    	int translationX, translationY;
		c.save();
    	synchronized (MyScrollView.mutex) {
			// Example: paths built with OX=1000 and the origin now at 1030 gives a translate of
			// -30. Because later drawing also subtracts OX, every point lands at its coordinate
			// minus the current origin.
			translationX = OX - Cont_ign.getInstance().getXOrigineEcran(false);
			translationY = OY - Cont_ign.getInstance().getYOrigineEcran(false);
    	}
    	c.translate(translationX, translationY);
    	// Raising tracePath makes a starting build wait, and the copy happens only if no build has
    	// already begun. This keeps a half-filled set of paths from being adopted.
    	tracePath = true;
    	if (!constructionPath) {
    		pathSuivitTmp = pathSuivit;
    		pathDashTmp = pathDash;
    		pathDashRouteTmp = pathDashRoute;
    		pathPleinTmp = pathPlein;
    	}
    	tracePath = false;
		// Magic edit mode hides all cached paths.
		if (pathSuivitTmp != null && !modeMagicEdit)
			c.drawPath(pathSuivitTmp, paintTComp);
		if (pathDashTmp != null && !modeMagicEdit)
			c.drawPath(pathDashTmp, paintDash);
		if (pathDashRouteTmp != null && !modeMagicEdit)
			c.drawPath(pathDashRouteTmp, paintDashRoute);
		if (pathPleinTmp != null && !modeMagicEdit) {
			// The active-trace check selects the red paint; otherwise the track's own color is
			// used.
			if (ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.isTraceActive(current))
				c.drawPath(pathPleinTmp, paintTR);
			else
				c.drawPath(pathPleinTmp, paintT);
		}
		// P1 trails one point behind P0 and is not reset between segments.
		point_trace P1=null, P2;
		int counter = 0, index_fleches=0;
		double longueur_fleche, pt_milieu_x, pt_milieu_y, end_x, end_y, deltax, deltay, fin_x, fin_y;
		point_trace pointEliminé = null;
		double azimut;
		Segment segment = null;
		int indexForRef = -1;
		// When getModeCacheTrace is true, all per-point decorations are skipped, and indexForRef
		// and segment stay unset.
		if (!Cont_ign.getInstance().getModeCacheTrace()) {
			for (Segment segmentCour : data) {
				counter = 0;
				index_fleches=0;
			    for (point_trace P0 : segmentCour) {
			    	// In magic edit only the last 49 points of each segment are decorated.
			    	// Example: size 120 gives counter 71 to 119.
			    	if (!modeMagicEdit || counter >segmentCour.size()-50) {
				    	boolean visible = true;
				    	if (P1!=null) {
							try {
								// P1 counts as visible if the exception path is taken, since
								// visible starts true.
								visible = pointDansEcran(P1.cgp.x - Cont_ign.getInstance().getXOrigineEcran(true),
								P1.cgp.y - Cont_ign.getInstance().getYOrigineEcran(true));
							} catch (Exception e) {
								logger.debug("DRAW", "vue trace - exception: " + e);
							}
				    	}
						// ----billes jaunes des points-trace visibles -------
						if (!current.isTraceIGNRecherche() && visible && active && P1 != null && (P1.caillouVisible || editcour == P1)) {
							Bitmap img = BitmapPool.billeJaune;
							if (editcour != null && P1 == editcour)//point suivant le point en cours d'édition
								pointEliminé = P0;
							c.drawBitmap(img, P1.cgp.x - OX - 8, P1.cgp.y - OY - 8, paintBitmap);
						}
						if (direction && visible && P1 != null && P1.caillouVisible) {
							// ----flechettes indiquants la direction --------
							index_fleches++;
							// Counts 1, 4, 7 and so on, so one qualifying point in three gets an
							// arrow.
							if (index_fleches%3 == 1) { //tracer une ligne avec une flèche vers le point suivant
								// Unit vector from P1 to P0; the 20-pixel shaft starts 10 pixels
								// to the side of the midpoint. Example: P1 (0,0), P0 (100,0),
								// origin 0 gives a shaft from (50,10) to (70,10).
								longueur_fleche = Math.sqrt(Math.pow(P1.cgp.x - P0.cgp.x, 2) + Math.pow(P1.cgp.y - P0.cgp.y, 2));
								//vecteur unitaire dans le sens de la trace
								deltax = (P0.cgp.x - P1.cgp.x) / longueur_fleche;
								deltay = (P0.cgp.y - P1.cgp.y) / longueur_fleche;
								//début de la flèche, décalé perpendiculairement de 10 pixels du milieu
								pt_milieu_x = (P1.cgp.x + P0.cgp.x)/2 - OX - 10*deltay;
								pt_milieu_y = (P1.cgp.y + P0.cgp.y)/2 - OY + 10*deltax;
								end_x = pt_milieu_x + 20*deltax;
								end_y = pt_milieu_y + 20*deltay;
								c.drawLine((float)pt_milieu_x, (float)pt_milieu_y, (float)end_x, (float)end_y, fleche);
								// In reverse following, the head sits at the shaft start pointing
								// back toward P1. Example: barbs from (50,10) to (55,5) and
								// (55,15).
								if (current.suivi != Cont_trace.Suivi.SUIVI_NON  && current.sens_suivi_inverse) {
									fin_x = pt_milieu_x + 5*deltay + 5*deltax;
									fin_y = pt_milieu_y - 5*deltax + 5*deltay;
									c.drawLine((float)pt_milieu_x, (float)pt_milieu_y, (float)fin_x, (float)fin_y, fleche);
									fin_x = pt_milieu_x - 5*deltay + 5*deltax;
									fin_y = pt_milieu_y + 5*deltax + 5*deltay;
									c.drawLine((float)pt_milieu_x, (float)pt_milieu_y, (float)fin_x, (float)fin_y, fleche);
								} else {
									// Forward head at the shaft end. Example: barbs from (70,10)
									// to (65,15) and (65,5).
									fin_x = end_x - 5*deltay - 5*deltax;
									fin_y = end_y + 5*deltax - 5*deltay;
									c.drawLine((float)end_x, (float)end_y, (float)fin_x, (float)fin_y, fleche);
									fin_x = end_x + 5*deltay - 5*deltax;
									fin_y = end_y - 5*deltax - 5*deltay;
									c.drawLine((float)end_x, (float)end_y, (float)fin_x, (float)fin_y, fleche);
								}
							}
						}
			    	}
			    	// ----cônes de début, de fin et des points-trace navigables (hors 3D)--------
					if (Cin3D == null) {
						if (counter == 0) {
							c.drawBitmap(BitmapPool.coneBleu, P0.cgp.x - OX -10, P0.cgp.y - OY -40, paintBitmap);
						} else if (counter == segmentCour.size()-1) {
							c.drawBitmap(BitmapPool.coneJaune, P0.cgp.x - OX -10, P0.cgp.y - OY -40, paintBitmap);
						} else if (P0.navigable) {
							// A navigable point gets a red cone when it has no guidance data or
							// its typeBalise is 0, and a green cone otherwise.
							if (current.getDonneesGuidage().getDonneesGuidageBalise(P0, false)!= null) {
								if (current.getDonneesGuidage().getDonneesGuidageBalise(P0, false).typeBalise == 0) {
									c.drawBitmap(BitmapPool.coneRouge, P0.cgp.x - OX -10, P0.cgp.y - OY -40, paintBitmap);
								} else {
									c.drawBitmap(BitmapPool.coneVert, P0.cgp.x - OX -10, P0.cgp.y - OY -40, paintBitmap);
								}
							} else {
								c.drawBitmap(BitmapPool.coneRouge, P0.cgp.x - OX -10, P0.cgp.y - OY -40, paintBitmap);
							}
						}
					}
					// mémoriser le segment et l'index du point en cours d'édition
					if (editcour != null && editcour == P0) {
						indexForRef=counter;
						segment = segmentCour;
					}
					// counter advances for every point, including those skipped in magic edit, so
					// the size-50 test stays positional.
					P1 = P0;
			    	counter++;
				}
			    Bitmap boule;
				// The bitmap depends on the editing tool; outside editing it is red.
				if (editer) {
					switch(deplacerOuCreer) {
					case SEGMENT:
						boule = BitmapPool.billeGrise;
						break;
					case MAGIC:
						boule = BitmapPool.billeVerte;
						break;
					case ITINERAIRE:
						boule = BitmapPool.billeBleue;
						break;
					default: boule = BitmapPool.billeRouge;
					}
				} else
					boule = BitmapPool.billeRouge;
				//--------------------boule courante d'édition
				if (editcour != null && active) {
					c.drawBitmap(boule, editcour.cgp.x - OX - 8, editcour.cgp.y - OY - 8, paintBitmap);
				}
				// --------dernier point du segment (jaune) --------
				if (active && P1 != null && P1.caillouVisible) {
					Bitmap billeJaune = BitmapPool.billeJaune;
					if (P1 == editcour)
						switch(deplacerOuCreer) {
							case SEGMENT: billeJaune = BitmapPool.billeGrise;
				    		break;
							case MAGIC: billeJaune = BitmapPool.billeVerte;
				    		break;
							case ITINERAIRE: billeJaune = BitmapPool.billeBleue;
				    		break;
							default: billeJaune = BitmapPool.billeRouge;
						}
					c.drawBitmap(billeJaune, P1.cgp.x - OX - 8, P1.cgp.y - OY - 8, paintBitmap);
				}
			}
			// la distance de la bulle est mesurée jusqu'au point suivant le point en cours d'édition
			P1 = pointEliminé;
		}
		String s = "", s2="",s3="",s4="";
		boolean is_infos_guidage = false;
		if (editcour != null && !modeMagicEdit) {
			float pxForBulle =  editcour.cgp.x - OX;
			float pyForBulle =  editcour.cgp.y - OY;
			if (active) {
				// ----------bulle de type infos du point tracé en cours d'édition ----------
				paintBulle.setAlpha(100);
				paintBulle.setTextAlign(Paint.Align.CENTER);
				paintBulle.setTextSize(16);
				paintBulle.setAntiAlias(true);
				// A search track with a single point shows its title, subtitle and detail instead
				// of point data.
				is_infos_guidage = current.isTraceIGNRecherche() && current.getNbPoints() == 1;
				if (is_infos_guidage)
					s= StringUtil.limit(current.getTitre(), 30, "...");
				else if (editcour.isNavigable()) {
					DonneesGuidage.GuidageBalise gb = current.getDonneesGuidage().getDonneesGuidageBalise(editcour, false);
					// A non-empty audio message takes priority over the point's own bubble line.
					if (gb != null && gb.getMessageAudio().length()>0) {
						s= StringUtil.limit(gb.getMessageAudio(), 30, "...");
					} else {
						s= StringUtil.limit(editcour.getInfoBulleLigne(), 30, "...");
					}
				} else
					s= StringUtil.limit(editcour.getInfoBulleLigne(), 30, "...");
				try {
					// Writes meters into distance[0]; a null P1 throws here and the distance
					// becomes 0.
					Geo_coords.distanceBetween(editcour.loc2d.getLatitude(), editcour.loc2d.getLongitude(),
							P1.loc2d.getLatitude(), P1.loc2d.getLongitude(), distance);
				} catch (Exception e1) {
					distance[0] = 0;
					logger.debug("DRAW", "vue trace - exception 2: " + e1);
				}
				// Meters to nautical miles, 1/1852. Example: 2500 m reads as 2.500km or 1.350mn,
				// and 500 m as 500m or 0.270mn.
				double millesParMetre = 0.0005399568034557236;
				if (is_infos_guidage)
					s2 = StringUtil.limit(current.getSousTitre(), 30, "...");
				else
					s2 = Cont_trace.temps_format((editcour.temps - current.getDatePremierPointAsLong())/1000) 
					+ "  " + (distance[0] < 1000 ? 
							String.format(milles_nautiques ? "%.3fmn" : "%.0fm", distance[0]*(milles_nautiques ? millesParMetre : 1.0)) : 
							String.format(milles_nautiques ? "%.3fmn" : "%.3fkm", distance[0]*(milles_nautiques ? millesParMetre : 0.001)) ) 
							+ current.getDistanceDepuisDebut(editcour); 
				if (is_infos_guidage) {
					try {
						// Keeps the text between the first ':' and the first "<br". If "<br" is
						// absent, substring throws and the line stays empty.
						s3 = current.getInfosDetail().substring(current.getInfosDetail().indexOf(':')+1, current.getInfosDetail().indexOf("<br"));
					} catch (Exception e) 	 {
						s3 = "";logger.debug("DRAW", "vue trace - exception 3: " + e);
					}
				} else {
					try {
						// Shows a 1-based position; a null segment, such as when the edited point
						// was not found, falls back to dashes.
						s3 = String.format("%d/%d alti: %.3fm", indexForRef +1, segment.size(), editcour.alti);
					} catch (Exception e) {
						s3 = "-- alti: -";
						logger.debug("DRAW", "vue trace - exception 4: " + e);
					}
				}
				if (!is_infos_guidage) {
					// Distance and azimuth from the previous point; at index 0 the get(-1) throws
					// and the line stays empty. The azimuth is converted from radians as 2π minus
					// the delta-based angle.
					if (current.isRoute() && ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.isTraceCour(current)) {//affichage taille segment
						try {
							point_trace P1_ = segment.get(indexForRef);
							point_trace P2_ = segment.get(indexForRef-1);
							Geo_coords.distanceBetween(P1_.loc2d.getLatitude(), P1_.loc2d.getLongitude(),
									P2_.loc2d.getLatitude(), P2_.loc2d.getLongitude(), distance);
							azimut = 2*Math.PI - Geo_coords.az_par_delta_coord(P2_.cgp.x - OX - (P1_.cgp.x - OX),
									P2_.cgp.y - OY - (P1_.cgp.y - OY));
							s4 = distance[0] < 1000 ? 
									String.format("d=%.0fm" + " az=%.0f°", distance[0], azimut*(180/Math.PI)): 
									String.format("d=%.3fkm" + " az=%.0f°", distance[0]/1000.0,  azimut*(180/Math.PI));
						} catch (Exception e) 	 {
							logger.debug("DRAW", "vue trace - exception 5: " + e);
							s4 = "";
						}
					} else {
						try {
							s4 = String.format("S: %s P: %s", current.getSurface(), current.getPerimetre());
						} catch (Exception e)	{
							s4 = "";
							logger.debug("DRAW", "vue trace - exception 6: " + e);
						}
					}
				}
				// The rectangle is sized to fit all four text lines in paintBulle.
				bulle=IGN_const.calculerRectangleExinscrit(new String[]{s,s2,s3,s4},paintBulle);
				// dessin du contour de la bulle
				c.drawRoundRect(new RectF(pxForBulle-bulle.width()/2,pyForBulle-DISTANCE_BULLE-bulle.height(),
						pxForBulle+bulle.width()/2+DISTANCE_BULLE,pyForBulle-DISTANCE_BULLE-2),
						10,10,paintBulle);	
				// dessin du texte
				paintBulle.setColor(Color.WHITE);
				// The four lines sit at roughly 3/4, 2/4, 1/4 and 0 of the box height above its
				// bottom, with small extra offsets.
				c.drawText(s, pxForBulle, pyForBulle-DISTANCE_BULLE-bulle.height()*3/4-3, paintBulle);
				c.drawText(s2 ,pxForBulle, pyForBulle-DISTANCE_BULLE-bulle.height()*2/4-5, paintBulle);
				c.drawText(s3,pxForBulle, pyForBulle-DISTANCE_BULLE-bulle.height()/4-7, paintBulle);
				c.drawText(s4,pxForBulle, pyForBulle-DISTANCE_BULLE-9, paintBulle);
				c.drawBitmap(BitmapPool.bInfoFs, pxForBulle+bulle.width()/2, pyForBulle-DISTANCE_BULLE-bulle.height()/2-25,paintBulle);	
			}
		}
		// curcour must be a Cont_trace here, or the cast throws.
		if (active && curcour!=null && !current.isTraceIGNRecherche()) {
			point_trace rep_pos_cour = ((Cont_trace)curcour).pointEditeCour;
			// ---- bouton de déplacement du repère sous le point en cours d'édition -------
	    	if (rep_pos_cour!=null) {
				float xRepere = rep_pos_cour.cgp.x - OX;
				float yRepere = rep_pos_cour.cgp.y - OY;
		    	// The move button hangs DISTANCEBOUTON pixels below the point and is centred
		    	// horizontally on it.
		    	c.drawBitmap(BitmapPool.bEditRepere, xRepere - Repere_pos.DIAMETREBOUTON/2, Repere_pos.DISTANCEBOUTON + yRepere, paintBitmap);
                // Guide lines are drawn only during a drag.
                if (es == MyScrollView.EtatScroll.DRAG) {
                	c.drawLine(xRepere, yRepere +8, xRepere, yRepere + Repere_pos.DISTANCEBOUTON, paintDash);
                	if (modeMagicEdit) {//réticule sur le point déplacé
                		c.drawLine(xRepere, yRepere -10, xRepere, yRepere +10, paintDash);
                		c.drawLine(xRepere -10, yRepere, xRepere +10, yRepere, paintDash);
                	}
                	// indexForRef is -1 when the edited point was not found, so neither branch
                	// runs. The first point links only to the next point, the last point only to
                	// the previous one, and a middle point to both.
                	if (indexForRef ==0) { //point départ
						if (segment.size()>1) {
	                		P1 = segment.get(indexForRef+1);
	    					fin_x = editcour.cgp.x - OX; fin_y = editcour.cgp.y - OY;
	    					c.drawLine(P1.cgp.x  - OX, P1.cgp.y - OY, (float) fin_x, (float) fin_y, paintTComp);
						}
					} else if (indexForRef >0) { //délimiter par 2 points à gauche et à droite
	                	if (indexForRef == segment.size() -1) { //point arrivée
	                		P1 = segment.get(indexForRef -1);
	    					c.drawLine(P1.cgp.x  - OX, P1.cgp.y - OY, editcour.cgp.x  - OX, editcour.cgp.y - OY, paintTComp);
	                	} else {//entre 2 points
	                		P1 = segment.get(indexForRef -1);
	                		P2 = segment.get(indexForRef +1);
	    					c.drawLine(P1.cgp.x -OX, P1.cgp.y -OY, editcour.cgp.x - OX, editcour.cgp.y - OY, paintTComp);
	    					c.drawLine(P2.cgp.x -OX, P2.cgp.y -OY, editcour.cgp.x - OX, editcour.cgp.y - OY, paintTComp);
	                	}
	                }
                }
		    }
		}
		// Undoes the translation so later drawers see an untouched canvas.
		c.restore();
	}

	/**
	 * Bounds are inclusive: x from 0 to screenWidth and y from 0 to screenHeight count as on
	 * screen.
	 */
	boolean pointDansEcran(float x, float y) {
		if (x<0) return false;
		if (x>screenWidth) return false;
		if (y<0) return false;
		if (y>screenHeight) return false;
		return true;		
	}

}
