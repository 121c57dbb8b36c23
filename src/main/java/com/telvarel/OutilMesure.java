package com.telvarel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Vibrator;

	/** Un outil pour mesurer deux points 
	 * 
	 * design pattern singleton
	 *
	 */
	public class OutilMesure  {
		
		/**
		 * Single lazy instance with no synchronization. It assumes access from the UI thread only.
		 */
		private static OutilMesure om;

		private static final Logger logger = Logger.getLogger(OutilMesure.class);
		/**
		 * Initialized when the class loads, so TelvarelActivity.telvarelActivity must already be
		 * set.
		 */
		private static Vibrator vibrator = (Vibrator) TelvarelActivity.telvarelActivity.getSystemService(Context.VIBRATOR_SERVICE);

		private double distanceAB, azimuthAB, azimuthBA, denivABMNT, penteABMNT, denivBAMNT, penteBAMNT;
		private Mag_reperes_traces mag_reperes_traces = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
		private Couche_trace ct = ModeleCartes.getInstance().getCoucheTrace();


		private Repere_pos repA = new Rep_mesure("repere_A");
		private Repere_pos repB = new Rep_mesure("repere_B");

		private boolean visible=false;
		
		/**
		 * For the singleton design pattern: do not use the constructor!
		 */
		private OutilMesure() {
			super();
		}

		public static OutilMesure getInstance() {
			if (om == null) om = new OutilMesure();
			return om;
		}

		public  boolean isVisible(){
			return visible;
		}

		boolean  isCurseurDe( delegation_touche_curseur repcour) {
			return repcour==repA || repcour==repB;
		}


		Repere_pos getRepB() {
			return repB;
		}

		double getDistanceAB() {
			return distanceAB;
		}

		/**
		 * The value for the cursor at A is the one measured from B toward A. Any other cursor gets
		 * the A→B value.
		 */
		double getAzimuth(delegation_touche_curseur repcour){
			if (repcour==repA) return azimuthBA; // repere A
			else return azimuthAB;				// repere B
		}

		double getAzimuthAB() {
			return azimuthAB;
		}

		double getPenteABMNT(delegation_touche_curseur repcour) {
			if (repcour==repA) return penteBAMNT; // repere A
			else return penteABMNT;				// repere B
		}

		double getDenivABMNT(delegation_touche_curseur repcour) {
			if (repcour==repA) return denivBAMNT; // repere A
			else return denivABMNT;				// repere B
		}

		void cacher() {
			visible = false;
			mag_reperes_traces.masque_repere(repA );
			mag_reperes_traces.masque_repere(repB );

		}

		void afficher(Geo_coords A, Geo_coords B) {
			
			// Vibrates for 500 ms to confirm placement.
			vibrator.vibrate(500);
			// Hides both markers before moving them, then shows them again at their new positions.
			mag_reperes_traces.masque_repere(repA );
			mag_reperes_traces.masque_repere(repB );

			repA.setPosition(A, false);
			repB.setPosition(B, false);

			mag_reperes_traces.affiche_repere(repA  );
			mag_reperes_traces.affiche_repere(repB  );
			// Altitude is refined only when online. Offline, getAltiMNT keeps whatever value the
			// markers already had.
			if (Connectivite.isConnected(TelvarelApplication.getInstance())) {				
				repA.consolider_altitude(Cont_ign.getInstance());
				repB.consolider_altitude(Cont_ign.getInstance());
			}


			visible = true;
		}
		
		/**
		   * dessiner les éléments de la mesure. 
		   * calcule les éléments de mesure et les conserve pour la boîte d'information
		   * @param canvas memoire pour le dessin
		   * @param repcour repère actif MOBILE
		   */
		  protected void onDraw( Canvas canvas, delegation_touche_curseur repcour, MyScrollView.EtatScroll state_scroll) {
			  logger.verbose("DRAW","MeasureTool");
			  if (! visible) return;

			  try {
				  Cont_ign ign = Cont_ign.getInstance();
				  
				  double xRepA = repA.point_dans_referentiel.x -  ign.getXOrigineEcran(false);
				  double yRepA =  repA.point_dans_referentiel.y - ign.getYOrigineEcran(false);
				  double xRepB = repB.point_dans_referentiel.x -  ign.getXOrigineEcran(false);
				  double yRepB =  repB.point_dans_referentiel.y - ign.getYOrigineEcran(false);
				  double deltaRepY = yRepB - yRepA;
				  double deltaRepX = xRepB - xRepA;
				  // When A and B share the same screen x, this division gives infinity or NaN, and
				  // the drawn line is then undefined.
				  double coefficientDirecteurRepAB =  deltaRepY / deltaRepX;
				  
				  // dessine une droite étendue aux deux points de repères
				  // y = ax + b  b = yRepA - a xRepA
				  double origineLigneMesure = -coefficientDirecteurRepAB * xRepA  + yRepA;

				  double xmax = ModeleCartes.getInstance().getWidthPixels();

				  Paint myPaint = new Paint();		

				  // bleu semi-transparent
				  myPaint.setColor(0x800000FF);
				  myPaint.setStrokeCap(Paint.Cap.ROUND);
				  myPaint.setStrokeWidth(3.0f);
				  myPaint.setStyle(Paint.Style.STROKE);
				  myPaint.setPathEffect(new DashPathEffect(new float[] {5,5},0));
				  myPaint.setShadowLayer(3, 4, 0, 0x80000000);
				  
				  repA.onDraw(canvas, repcour, state_scroll);	
				  repB.onDraw(canvas, repcour, state_scroll);	
				  canvas.drawLine(0, (float) origineLigneMesure, (float) xmax,
						  (float) ((xmax * coefficientDirecteurRepAB)  + origineLigneMesure), 
						  myPaint);

				  //Calcul pour la boîte d'information
				  // entre le repère A et B
				  distanceAB = Geo_coords.distance_de_wgs(repA.position.wgs84, repB.position.wgs84);
				  // Converts to degrees with 360/(2π). The 2π minus term mirrors the angle,
				  // because screen y points down.
				  azimuthAB = 2*Math.PI - Geo_coords.az_par_delta_coord((xRepA - xRepB), (yRepA - yRepB));
				  azimuthAB =  azimuthAB*(360/(2*Math.PI));

				  azimuthBA = 2*Math.PI - Geo_coords.az_par_delta_coord(( xRepB - xRepA), (yRepB - yRepA));
				  azimuthBA =  azimuthBA*(360/(2*Math.PI));
				  logger.debug("onDraw om : " + azimuthAB);

				  denivABMNT = Math.abs( repA.getAltiMNT()- repB.getAltiMNT());
				  // The slope is in degrees from atan(height gain/distance). Example: 100 m over
				  // 1000 m gives about 5.7°. A distance of 0 gives 90°, or NaN when the height
				  // gain is also 0.
				  penteABMNT =  Math.atan(denivABMNT/ distanceAB) *(360/(2*Math.PI));
				  // The B→A values are the negatives of the A→B values. Since denivAB is taken
				  // with abs, the A→B values are never negative.
				  denivBAMNT = - denivABMNT;
				  penteBAMNT = - penteABMNT;
			  } catch ( Exception e) {
				  // mesure non calculable : ignorée
			  }
      

		  }

	}
