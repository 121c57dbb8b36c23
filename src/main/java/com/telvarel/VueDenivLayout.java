/*
 * Draws an elevation profile of the focused trace: its recorded altitude curve, a second curve
 * from the terrain-model points in pts_profil with steep stretches in red, a green speed curve,
 * dashed links where segments join, six altitude graduations and a vertical cursor. cadrer chooses
 * the vertical frame, buildPath and buildPathMNT turn cumulative distance and altitude into pixels
 * using the scale fields that onDraw sets first, and onDraw puts it all together on each frame.
 * Dragging moves the cursor horizontally, the next redraw makes the trace point under it the edit
 * point, and releasing recenters the map on that point.
 */
package com.telvarel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.telvarel.settings.BooleanSetting;
import com.telvarel.settings.data.SettingsRepository;

/**
 * Each view reads the marker store from the map-model singleton in its constructor, so that
 * singleton must exist before the view is inflated.
 */
public class VueDenivLayout extends FrameLayout {
	private Path tracePath;
	/**
	 * Terrain-model steps whose slope is under 30 degrees; steeper steps go to tracePenteSup30MNT
	 * and are drawn in red.
	 */
	private Path tracePathMNT;
	private Path tracePenteSup30MNT;
	/**
	 * Holds only the first step of each segment after the first, drawn dashed, so a gap between
	 * segments stays visible.
	 */
	private Path linkPath;
	private Path speedPath;
	private Path linkPathMNT;

	/**
	 * The pixel scale: 70% of the view height, 90% of the width, and margins of 1% and 5%, all
	 * reset at the start of every onDraw.
	 */
	private double hauteur;
	private double largeur;
	private double margeX;
	private double margeY;
	/**
	 * Trace length from cadrer, used as the divisor for every x coordinate, even when the frame is
	 * taken from the model profile.
	 */
	private double distance;
	private AltiMinMax minmax;
	/**
	 * The larger of the trace and model altitude spans, so both curves share one vertical scale.
	 */
	private double delta_alti;
	private double pente;
	/**
	 * Speed in km/h that maps to the top of the plot area.
	 */
	private int echelleVitesse;

	private double xPointCourMNT;
	private double yPointCourMNT;
	private double altitudeCour;
	private double altitudeCourMNT;
	private double vitesseCour;
	/**
	 * True only between a drag MOVE and the next DOWN or UP; while set, buildPath takes the point
	 * under the cursor rather than the stored edit point.
	 */
	private boolean cursorMove;
	private point_trace pointEditeCour;

	private static final Logger logger = Logger.getLogger(VueDenivLayout.class);
	/**
	 * 0 means not framed for the current trace, 1 framed on the model profile, 2 framed on the
	 * trace or final; onDraw calls cadrer again while it is below 2.
	 */
	private byte cadrageFait=0;
	private boolean consolidationMNTTerminee=true;
	private boolean courbeMNTComplete=true;
	private Cont_trace tracecour;
	boolean scroll;
	/**
	 * Set by setStyleFondBlanc; hides the cursor and close cross and turns off closing and cursor
	 * grabbing.
	 */
	private boolean vueDetail = false;
	private Mag_reperes_traces mag_reperes_traces;
	private int couleurRepere;

	public VueDenivLayout(Context context) {
		super(context);
		mag_reperes_traces = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
		couleurRepere=Color.WHITE;
	}
	
	public VueDenivLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mag_reperes_traces = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
		couleurRepere=Color.WHITE;	
	}

	
	void setStyleFondBlanc() {
		couleurRepere=Color.BLACK;
		vueDetail=true;
	}

	/**
	 * While consolidation runs, onDraw no longer forces cadrageFait to 2, so framing is redone on
	 * every draw until updateProfile(true).
	 */
	void debutConsolidation() {
		// début de la consolidation du MNT
		consolidationMNTTerminee=false;
		// la courbe bleue du MNT n'est plus complète
		courbeMNTComplete=false;
	}
	
	void forcerMAJPathMNT() {
		// la courbe bleue du MNT n'est plus complète
		courbeMNTComplete=false;
	}
	
	/**
	 * finConl set to true lets the next onDraw mark the framing final.
	 */
	void updateProfile(boolean finConl) {
		// recadre et redessine le profil
		cadrer();
		// on indique si la consolidation du MNT est terminée
		consolidationMNTTerminee=finConl;
		invalidate();
	}

	/**
	 * Rebuilds the trace paths with forcage set, using the scale fields left by the last onDraw.
	 */
	void updatePathProfile() {
		// recadre, reconstruit la courbe de la trace et redessine
		cadrer();
		buildPath(true);
		invalidate();
	}
	
	
	/**
	 * Example: trace from 200 to 205 m, model from 180 to 260 m gives delta_alti 80; the trace
	 * span is 10 m or less, so the bottom of the plot is the model minimum of 180 and cadrageFait
	 * is 1.
	 */
	void cadrer() {

		tracecour= mag_reperes_traces.getTraceFocus();
		AltiMinMax minmaxtrace = null,minmaxMNT;
		minmaxtrace=tracecour.data_segs.getAltiMinMaxLongueur();
		if (tracecour.pts_profil!=null) 
			minmaxMNT=tracecour.pts_profil.getAltiMinMaxLongueur();
		else 
			minmaxMNT=new AltiMinMax();
		// Taking the larger span keeps both curves inside the plot height whichever minimum is
		// used.
		delta_alti=Math.max(minmaxtrace.alti_max-minmaxtrace.alti_min, minmaxMNT.alti_max-minmaxMNT.alti_min) ;
		distance = minmaxtrace.longueur;

		if (minmaxtrace.alti_max-minmaxtrace.alti_min>10) {
			// dénivelé de la trace suffisant : on cadre sur la trace
			cadrageFait=2;
			minmax = minmaxtrace;
		}
		else {
			// sinon on cadre sur le profil MNT
			cadrageFait=1;
			minmax = minmaxMNT;
		}

	}

	// pour construire la courbe bleue (profil MNT)
	void  buildPathMNT() {
		// The paths are recreated before the early return, so during a route computation the model
		// curve draws empty.
		tracePathMNT = new Path ();
		tracePenteSup30MNT = new Path ();
		linkPathMNT = new Path ();
		double distAvant=0.0;

		tracecour= mag_reperes_traces.getTraceFocus();
		if (tracecour.getCalculItiEnCours()) 
			// le calcul est en cours, on ne fait rien
			return;

		// Assumes pts_profil is non-null; onDraw checks this before calling.
		logger.debug("buildPathMNT debut " + tracecour.pts_profil.size()+ " "+tracecour.hashCode());

		boolean first=true;
		Segment seg;
		point_trace ptPrec = null;
		double altiPrec = 0.0;
		double altiCour;
		double distanceSegment;
		double distanceCum=0;
		boolean newlink=false;
		float dist[] = new float[1];
		// newlink becomes true in the loop step, so for each segment after the first, its first
		// step (from the previous segment's last point) goes to the dashed link path.
		for (int i=0;i<tracecour.pts_profil.size();i++,newlink=true) {
			// on parcourt une copie du segment
			// chaque segment est relié au précédent par un trait en pointillés
			seg = (Segment) tracecour.pts_profil.get(i).clone();

			for (point_trace pt : seg) {

				if (first) {
					first= false;
					altiPrec = pt.alti;
					distanceCum=0;
				} else {
					// il s'agit d'un nouveau point, l'altitude précédente peut être tracée 
					Geo_coords.distanceBetween(ptPrec.loc2d.getLatitude(), ptPrec.loc2d.getLongitude(), pt.loc2d.getLatitude(), pt.loc2d.getLongitude(), dist);

					distanceCum += dist[0];
					altiCour = pt.alti;
					float x1,y1;
					float x2,y2;
					// x = largeur*cum/distance + margeX and y = height - (alt - min)*hauteur/delta
					// - margeY; with height 400, min 180, delta 80, alt 220: y = 400 - 140 - 20 =
					// 240.
					x1=(float) (largeur*(distAvant)/ distance + margeX);
					y1= (float) (getHeight()-(altiPrec-minmax.alti_min)*hauteur/delta_alti-margeY);
					x2=(float) (largeur*(distanceCum)/ distance + margeX);
					y2= (float) (getHeight()-(altiCour-minmax.alti_min)*hauteur/delta_alti-margeY);

					distanceSegment = distanceCum - distAvant;
					// Slope in degrees from the rise over run; 60 m over 100 m gives about 31
					// degrees and lands in the red path, and a zero run gives 0 to avoid dividing
					// by zero.
					if (distanceSegment != 0)
						pente = Math.toDegrees(Math.atan(Math.abs((altiCour - altiPrec) / distanceSegment)));
					else pente=0;


					if (newlink) { 
						linkPathMNT.moveTo(x1, y1);
						linkPathMNT.lineTo(x2, y2);
						newlink=false;
					}
					else {
						if (pente >= 30){
							logger.debug("pente > 30 : ");
							tracePenteSup30MNT.moveTo(x1, y1);
							tracePenteSup30MNT.lineTo(x2, y2);
						}
						else {
							tracePathMNT.moveTo(x1, y1);
							tracePathMNT.lineTo(x2, y2);
						}
					}
					logger.debug("+++++++++  " + xPointCour);
					// Matches on horizontal distance to the cursor; when several steps fall within
					// 5 px, the last one wins.
					if (Math.abs(xPointCour-x2) < 5) {
						// point du MNT à l'abscisse du curseur
						xPointCourMNT=(float) (largeur*(distanceCum)/ distance + margeX);
						yPointCourMNT= y2;
						altitudeCourMNT=altiCour;
						logger.debug("_______ " + xPointCourMNT + " " + yPointCourMNT + "  " + altitudeCourMNT);
					}
					altiPrec = altiCour;
				}
				// Updated for every point, including the first, so the next step starts at the
				// correct x.
				distAvant = distanceCum;
				ptPrec = pt;
			}
		}
	}

	private double xPointCour;
	private double yPointCour;

	/**
	 * With forcage true the three paths are recreated and filled; with false it only refreshes
	 * cursor values and may stop early at the edit point.
	 */
	void buildPath(boolean forcage) {
		if (forcage) { 
			tracePath = new Path ();
			linkPath = new Path ();
			speedPath = new Path ();
		}

		tracecour= mag_reperes_traces.getTraceFocus();
		if (tracecour.getCalculItiEnCours()) 
			// le calcul est en cours, on ne fait rien
			return;

		pointEditeCour = tracecour.pointEditeCour;

		Cont_trace.ModeleTrace data_segs = tracecour.data_segs;
		// on parcourt le tableau de points de la trace et on construit le path en calculant les points du profil
		boolean first=true;
		point_trace ptPrec = null;
		double altiPrec = 0.0;
		double altiCour;
		double speedPrec=0,speedCour = 0;
		float dist[] = new float[1];
		double distanceCum=0;
		double distAvant=0;
		double vitesse;
		boolean newlink=false;
		boolean pointEditeTrouve=false;
		float x=0,y=0;

		// The speed scale is the first of 10, 25 or 50 above the top speed after the 3.6 factor,
		// otherwise 200; a top speed of 30 gives 50.
		vitesse = data_segs.Vmaxi *3.6;  
		if (vitesse <10)
			echelleVitesse = 10;
		else if (vitesse <25)
			echelleVitesse = 25;
		else if (vitesse <50)
			echelleVitesse = 50;
		else
			echelleVitesse = 200;

		// chaque segment est relié au précédent par un trait en pointillés
		for (Segment seg : data_segs) {

			for (point_trace pt : seg) {
				if (first) {
					// on conserve le premier point comme référence
					first= false;
					altiCour =  pt.alti;
					distanceCum=0;
				} else {
					// il s'agit d'un nouveau point l'altitude précédente peut être tracée 
					Geo_coords.distanceBetween(ptPrec.loc2d.getLatitude(), ptPrec.loc2d.getLongitude(), pt.loc2d.getLatitude(), pt.loc2d.getLongitude(), dist);

					distanceCum += (double) dist[0];
					altiCour = pt.alti;
					// A zero time interval makes this infinite or NaN; NaN steps are left out of
					// the speed path and an infinite cursor speed is reset at the end.
					speedCour = dist[0] / ((pt.temps - ptPrec.temps) / 1000) * 3.6;
					logger.debug(pt.temps + " __  " + ptPrec.temps);
					float x1,y1;
					float y1s,y2s;

					x1=(float) (largeur*(distAvant)/ distance + margeX);
					y1= (float) (getHeight()-(altiPrec-minmax.alti_min)*hauteur/delta_alti-margeY);
					// Maps 0 to the plot bottom and echelleVitesse to hauteur pixels above it.
					y1s=(float) (getHeight()-speedPrec*hauteur/echelleVitesse-margeY);
					x=(float) (largeur*(distanceCum)/ distance + margeX);
					y= (float) (getHeight()-(altiCour-minmax.alti_min)*hauteur/delta_alti-margeY);
					y2s=(float) (getHeight()-speedCour*hauteur/echelleVitesse-margeY);
					if (forcage){
						if (newlink) { 
							linkPath.moveTo(x1, y1);
							linkPath.lineTo(x, y);
							newlink=false;
						}
						else {
							tracePath.moveTo(x1, y1);
							tracePath.lineTo(x, y);
							if (!Float.isNaN(y2s) && !Float.isNaN(y1s))  {
								speedPath.moveTo(x1,y1s);
								speedPath.lineTo(x, y2s);
							}
						}
					}
				}

				// The matched point also becomes the trace's edit point, which the map recenters
				// on when the finger lifts.
				if (cursorMove &&  Math.abs(xPointCour-x) < 5) {
					// point sous le curseur
					yPointCour = y;
					tracecour.setEditPointCour(pt,seg,true);
					this.vitesseCour = speedCour;
					altitudeCour = altiCour;
				}
				else if (!cursorMove && pt==pointEditeCour) {
					// il s'agit du point qu'il faut afficher parce qu'il est en cours d'édition
					pointEditeTrouve= true;
					// When not dragging, the cursor x follows the edit point so it stays under the
					// edited location.
					xPointCour=(float) (largeur*(distanceCum)/ distance + margeX);
					yPointCour= (float) (getHeight()-(altiCour-minmax.alti_min)*hauteur/delta_alti-margeY);
					this.vitesseCour = speedCour;
					altitudeCour = altiCour;
					// Without a rebuild there is nothing left to draw, so the loop stops at the
					// edit point.
					if (!forcage) 
						break;
				}
				altiPrec = altiCour;
				speedPrec = speedCour;
				distAvant = distanceCum;
				ptPrec = pt;
			}
			// sans reconstruction des courbes, on s'arrête au point édité
			if (pointEditeTrouve && !forcage)
				break;
			newlink=true;
		}
		if (this.vitesseCour == Double.POSITIVE_INFINITY || this.vitesseCour > 500)
			// vitesse infinie ou aberrante : on la remet à zéro
			this.vitesseCour = 0.0;

	}

	@Override
	public void onDraw(Canvas canvas) {

		Paint paint;
		Paint white;
		Paint paintMNT;
		Paint paintRouge;
		Paint black;
		Paint paintRepere;

		float yPosition;
		Paint paintPente;
		Paint paintSpeed;

		boolean affichageUniteNautique = SettingsRepository.get(BooleanSetting.SHOW_NAUTICAL_MILES);

		logger.debug("onDraw");

		canvas.save();
		paint = new Paint();
		paintMNT = new Paint();
		white = new Paint();
		paintPente = new Paint();
		paintRouge = new Paint();
		black = new Paint();
		paintRepere = new Paint();
		paintSpeed = new Paint();

		// These sizes must come before buildPath and buildPathMNT, since every coordinate they
		// compute uses them.
		hauteur = getHeight()*.70;
		largeur = getWidth()*0.9;
		margeX = getWidth()*0.01;
		margeY = getHeight()*0.05;

		paint.setColor(Vue_trace.COULEURS_TRACE[1]);
		paint.setStrokeWidth(3);
		paint.setStyle(Paint.Style.STROKE);
		paint.setShadowLayer(2, 4, 0, 0x80000000);
		paintMNT.setColor(0xFF08CCEF);
		paintMNT.setStrokeWidth(3);
		paintMNT.setStyle(Paint.Style.STROKE);
		paintMNT.setShadowLayer(2, 4, 0, 0x80000000);

		paintRouge.setColor(Color.RED);
		paintRouge.setStrokeWidth(3);
		paintRouge.setStrokeCap(Paint.Cap.ROUND);
		paintRouge.setPathEffect(new DashPathEffect(new float[]{5, 10}, 0));	

		black.setColor(0xFFA0A0A0);
		black.setStrokeWidth(1);
		black.setStrokeCap(Paint.Cap.ROUND);

		black.setPathEffect(new DashPathEffect(new float[]{5, 10}, 0));	


		paintRepere.setColor(couleurRepere);
		paintRepere.setTextSize(14 * ModeleCartes.getInstance().getDensity());

		white.setColor(Color.WHITE);
		white.setStrokeWidth(2);
		white.setTextSize(14 * ModeleCartes.getInstance().getDensity());

		paintPente.setColor(Color.RED);
		paintPente.setStrokeWidth(3);
		paintPente.setStyle(Paint.Style.STROKE);

		paintSpeed.setColor(0xFF00A000);
		paintSpeed.setStyle(Paint.Style.STROKE);
		paintSpeed.setStrokeWidth(3);

		Cont_trace.ModeleTrace data_segs;
		boolean newTrace;
		// A new trace is detected by reference, which also resets the framing and the model path.
		if (tracecour!=null && tracecour==mag_reperes_traces.getTraceFocus())
			// la trace est déjà affichée
			newTrace=false;
		else {
			// une nouvelle trace doit être affichée :
			// on remet à zéro
			tracecour= mag_reperes_traces.getTraceFocus();
			if (tracecour == null)
				return;
			newTrace = true;
			data_segs = tracecour.data_segs;
			cadrageFait=0;
			tracePathMNT=null;
			courbeMNTComplete=false;
		}

		if (cadrageFait < 2) 
			cadrer();

		if (tracecour.isVide()) 
			return;

		// Trace paths are rebuilt only for a newly focused trace; otherwise only the cursor values
		// are refreshed.
		buildPath(newTrace);
		// When a model profile exists it is framed again and rebuilt on every draw.
		if (tracecour.pts_profil!=null){
			cadrer();
			buildPathMNT();
		}

		if (consolidationMNTTerminee) {
			cadrageFait=2;
			courbeMNTComplete=true;
		}

		double pas;
		// on détermine le pas de l'échelle

		if (delta_alti < 10)
			pas=2;
		else if (delta_alti < 25)
			pas=5;
		else if (delta_alti < 50)
			pas=10;
		else if (delta_alti < 100)
			pas=20;
		else if (delta_alti < 250)
			pas=50;
		else if (delta_alti < 500)
			pas=100;
		else if (delta_alti < 1000)
			pas=200;
		else if (delta_alti < 2500)
			pas=500;
		else if (delta_alti < 5000)
			pas=1000;
		else if (delta_alti < 10000)
			pas=2000;
		else 
			pas=10;


		// premier multiple du pas inférieur à l'altitude minimale
		double alti;
		alti = (Math.floor(minmax.alti_min/pas)*pas);

		// courbe de profil de la trace
		canvas.drawPath(tracePath, paint);

		// courbe de profil du MNT
		if (tracePathMNT != null) {
			logger.debug("canvas.drawPath(tracePathMNT " + tracePathMNT.isEmpty());
			canvas.drawPath(tracePathMNT, paintMNT);
			canvas.drawPath(linkPathMNT, paintRouge);
			canvas.drawPath(tracePenteSup30MNT, paintPente);
		}
		canvas.drawPath(linkPath, paintRouge);

		logger.debug("draw speedpath "+speedPath.isEmpty());	
		canvas.drawPath(speedPath, paintSpeed);

		if (!vueDetail) { 
			// trait vertical du curseur
			canvas.drawLine((float)xPointCour, (float)(getHeight()*0.95), (float)xPointCour,10F, white);

			// carré sur la courbe de la trace
			canvas.drawRect(new RectF((float)(xPointCour-5), (float)yPointCour-5,(float)(xPointCour+5),(float)yPointCour+5), white);
			// carré sur la courbe du MNT
			canvas.drawRect(new RectF((float)(xPointCourMNT-5), (float)yPointCourMNT-5,(float)(xPointCourMNT+5),(float)yPointCourMNT+5), white);

			// le bouton d'édition
			canvas.drawBitmap(BitmapPool.bEditRepere, (float)((xPointCour)-Repere_pos.DIAMETREBOUTON/2), (float)(getHeight()-Repere_pos.DIAMETREBOUTON),white);

		}

		String s;
		if (affichageUniteNautique)
			s=String.format("%.0fm  %.1f nds MNT : %.0fm",altitudeCour, vitesseCour * IGN_const.KMH2ND, altitudeCourMNT);
		else
			s=String.format("%.0fm  %.1f km/h MNT : %.0fm",altitudeCour,vitesseCour,altitudeCourMNT);

		// The text starts 200 px left of the centre, at a height of 15 density units.
		canvas.drawText(s,0, s.length(), getWidth()/2-200, 15 * ModeleCartes.getInstance().getDensity(), white);


		String repere;
		Rect rect;
		rect = new Rect();
		for (int i = 0;i<6; i++) {
			yPosition = (float) (getHeight()-(alti-minmax.alti_min)*hauteur/delta_alti-margeY);

			canvas.drawLine(0,yPosition, getWidth(), yPosition, black);
			repere = String.format("%.0f m",alti);
			canvas.drawText(repere, 0, repere.length(), 10, yPosition - 2, paintRepere);

			// graduation de vitesse à droite
			if (tracecour.data_segs.duree > 10) {
				repere = String.format((affichageUniteNautique) ? "%.0f nds" : "%.0f km/h", (float) ((getHeight() - margeY - yPosition) * echelleVitesse / hauteur) * ((affichageUniteNautique) ? IGN_const.KMH2ND : 1));
				paintRepere.getTextBounds(repere, 0, repere.length(), rect);
				canvas.drawText(repere, 0, repere.length(), getWidth() - 10 - rect.width(), yPosition - 2, paintRepere);
			}
			alti += pas;
		}

		// croix pour fermer
		if (!vueDetail) {
			// Changing white here is harmless because every paint is recreated on each draw.
			white.setStrokeWidth(4);
			white.setStrokeCap(Paint.Cap.ROUND);

			float density = ModeleCartes.getInstance().getDensity();
			// The cross lies inside the 50-density-unit corner that isClosing tests.
			canvas.drawLine(getWidth() - 50 * density, 5 * density, getWidth() - 35 * density, 20 * density, white);
			canvas.drawLine(getWidth() - 50 * density, 20 * density, getWidth() - 35 * density, 5 * density, white);
		}

		canvas.restore();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)  {


		// A touch in the close corner hides the view and, for a searched trace, ends editing; a
		// touch near the cursor grabs it.
		if(event.getAction() == MotionEvent.ACTION_DOWN)   { 

			if (isClosing(event))
			{
				setVisibility(View.INVISIBLE);
				if (tracecour.isTraceIGNRecherche())
					ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.finEdition();

			} else if (isTouched(event)) {
				scroll=true;
				cursorMove = false;
			}

		}

		// On release the map is recentered on the edit point chosen during the drag.
		if(event.getAction() == MotionEvent.ACTION_UP)   { 

			scroll=false;
			cursorMove = false;

			if (pointEditeCour !=null) {
				// recentrer la carte sur le point édité
				Cont_ign cont_ign = Cont_ign.getInstance();
				cont_ign.centrer_sur_point(pointEditeCour.cgp, new Geo_coords(pointEditeCour.loc2d), false, 1000);
			}
		} 

		// MOVE only takes effect after a DOWN grabbed the cursor; the next onDraw picks the point
		// under the new x.
		if(scroll && event.getAction() == MotionEvent.ACTION_MOVE) { 			
			xPointCour = event.getX();
			cursorMove=true;
		}
		// Every event redraws this view and the map and is consumed by returning true.
		invalidate();
		logger.verbose("DRAW","cont_ign invalidate");
		TelvarelActivity.telvarelActivity.cont_ign.invalidate();
		return true;
	}

	boolean isClosing(MotionEvent event) {
		logger.debug("VueDenivLayout  "+event.getX()+" "+(getWidth() - 50 * ModeleCartes.getInstance().getDensity()) + " " + event.getY() );
		// Top-right corner only: x at least width minus 50 density units and y at most 50; never
		// in detail view.
		if (!vueDetail && event.getX() >= getWidth() - 50 * ModeleCartes.getInstance().getDensity() &&
				event.getY() <= 50 * ModeleCartes.getInstance().getDensity())
			return true;
		else
			return false;

	}

	boolean isTouched(MotionEvent event) {
		double x;
		double y;

		x = event.getX();
		y = event.getY();
		// Only the horizontal distance counts, so a touch at any height in the cursor's column
		// grabs it.
		boolean encoreCurseur= Math.abs(x - xPointCour) < Repere_pos.DIAMETREBOUTON;
		if (!vueDetail && encoreCurseur)
			return true;
		else
			return false;
	}

	/**
	 * Returns true without acting; nothing in this class calls it.
	 */
	public boolean onSingleTapConfirmed(MotionEvent event) {
		return true;
	}


}
