package com.telvarel;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

public class Cont_cache_trace extends Thread {
	private static final Logger logger = Logger.getLogger(Cont_cache_trace.class);

	Cont_trace trace;

	static final int LIMITE_NB_TUILES = 2500;
		 
	/** nombre de tuiles dans le cache */ 
	int nb_tuiles;
	
	/** zoom max par défaut */
	static final int zoom_max_def = 16; 
	/** zoom max pour faire le cache ign */
	int zoom_max;

	/** zoom auquel on revient à la fin du parcours */
	static final int zoom_init = 13; 
	
	static final int REVEIL = 1; 

	Cont_ign cont_ign = Cont_ign.getInstance();
	float resolutionPendantLaTrace;

	/** segment courant dans la trace */
	int seg_cour;
	/** point courant dans le segment */
	int ipointcour;
	/** true si le point courant est le resultat d'une interpolation entre deux points de la trace,
	 * pour avancer tuile par tuile */ 
	boolean interpolation;
	
	/** le point précédent, en Mercator */ 
	XY_proj pt_prec;
	/** le point suivant si on est en phase d'interpolation (cela correspond alors au point courant) */ 
	XY_proj pt_suiv;
	/** Le centre du prochain geocoord */ 
	Geo_coords coords;
	/** la prochaine bbox */ 
	Bbox bboxcour;
	TileLayerIGN couche_carte;
	
	/** indique que le parcours est terminé et qu'il faut attendre la fin de l'animation 
	 * avant de passer à zoom_init
	 */
	boolean fini;


	/** compteur pour éviter de calculer la taille du cache trop souvent */
	int nb_iterations;
	
	/** Nombre de tuiles de référence pour le contrôle de la limite de tuiles autorisées */
	int nbTuilesCacheConsult;
	
	private Purger purger;
	
	public Handler mHandler;
	

    @Override 
	public void run() { 
     Looper.prepare();
     Looper.loop();
    }
 
	Cont_cache_trace(Cont_trace trc) {
		super("Cont-cache_trace");
		TileLayerIGN l = couche_carte = ModeleCartes.getCoucheReference();
		trace = trc;

		fini = false;

		zoom_max = zoom_max_def;
		try {
			// zoom_max is capped by the layer's own maximum zoom. If that cannot be read, it stays
			// at zoom_max_def.
			zoom_max = Math.min(zoom_max_def, l.getZoomMinMax().maxi);
		} catch (Exception e) {
		}

		
		nb_tuiles = (int) (new CacheSize().getSizeInfo(CacheType.CACHE_ALL).number);

		nbTuilesCacheConsult = nb_tuiles;
		// The handler is created here, on the caller's thread, so its messages run on that
		// thread's looper and not in run().
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				logger.debug("handleMessage "+fini);
				if (! fini ) 
					a_limite_tuile();
				else
					terminerApresFinAnimation();
			}  
		};
		start();
	}
	
	/** fin de l'animation, on repasse au zoom initial */
	void terminerApresFinAnimation() {
		// on vérifie à nouveau s'il n'y a pas d'animation en cours
		if (Cont_ign.getInstance().linearScrollerActive()) {
			// An animation is still running, so check again in a second before returning to
			// zoom_init.
			mHandler.removeMessages(REVEIL);
			mHandler.sendEmptyMessageDelayed(REVEIL, 1000);
		} else {
			cont_ign.stopPrechargementSurTrace();
			cont_ign.carte_a_resolution((float) PyramideWMTS.reso_pour_zoom(zoom_init), coords, false);
		}
	}

	/** Avance sur la trace quand la tuile centrale est arrivée.
	 * En fin de trace on change de zoom si < zoom_max, sinon terminé */
	void a_limite_tuile() {
		
		if (! trace.isAffichable()) return ;
		
		TileIGN tuile_centre = couche_carte.tuile_centre;
		if (! Cont_ign.getInstance().linearScrollerActive() &&  tuile_centre.isArrivee()) {

			Segment segment = trace.data_segs.get(seg_cour);
			XY_proj xy_proj;
			if (! interpolation ) {
				xy_proj = null;
				// Skip every trace point still inside the current bbox: centring on them would not
				// load any new tile. This stops at the first point outside, or when no segment is
				// left.
				do {
					logger.debug("a_limite_tuile 1 "+xy_proj);
					if ( ipointcour >= segment.size() ) {	// dépassé le nombre de pt sur ce segment
						seg_cour++;
						ipointcour = 0;
						// The index is only read when seg_cour is still in range. Past the last
						// segment the old segment stays, and the size test below ends the loop.
						if (seg_cour < trace.data_segs.size()) segment = trace.data_segs.get(seg_cour);
					}
					if ( ipointcour < segment.size() ) {	// le segment courant a encore des points
						xy_proj = Geo_coords.wgs84_vers_mercator(segment.get(ipointcour).loc2d);
						ipointcour++;
					}
				} while (xy_proj!=null && xy_proj.getX() >= bboxcour.getGx() && xy_proj.getX() < bboxcour.getDx()
						 && xy_proj.getY() >= bboxcour.getGy() && xy_proj.getY() < bboxcour.getDy() 
						 && seg_cour<trace.data_segs.size() ); 
			} else {
				xy_proj = pt_suiv;
			}
			logger.debug("a_limite_tuile 2 "+xy_proj); 
			
			if ( seg_cour < trace.data_segs.size() ) {
				// The margin is 1/128 of a tile. It puts the interpolated point just beyond the
				// bbox edge, so the next bbox really is the neighbouring tile and not the same one
				// again.
				double ecart = tuile_centre.l_tuile/128.0;

				// on regarde par rapport à la bbox si on a atteint le bord 
				double deborde_x=0;
				double deborde_y=0;
				// interpolation
				double delta_x=0;
				double delta_y=0;
				if ( xy_proj.getX() > bboxcour.getDx() ) {
					deborde_x = xy_proj.getX() - bboxcour.getDx();
					delta_x =  bboxcour.getDx()+ecart;
				} else if ( xy_proj.getX() < bboxcour.getGx() ) {
					deborde_x =  bboxcour.getGx() - xy_proj.getX();
					delta_x =  bboxcour.getGx()-ecart;
				}
				if ( xy_proj.getY() > bboxcour.getDy() ) {
					deborde_y = xy_proj.getY() - bboxcour.getDy();
					delta_y =  bboxcour.getDy()+ecart;
				} else if ( xy_proj.getY() < bboxcour.getGy() ) {
					deborde_y =  bboxcour.getGy() - xy_proj.getY();
					delta_y =  bboxcour.getGy()-ecart;
				} 
				
				interpolation =true;
				if ( deborde_x > 0 && deborde_y > 0 ) {
					// When the next point leaves the tile diagonally, step out along the axis with
					// the larger overshoot first. The other coordinate is taken on the straight
					// line from pt_prec, so the walk crosses one tile at a time.
					if ( deborde_x > deborde_y ) {	// d'abord X
						delta_y = pt_prec.getY() + (delta_x-pt_prec.getX())/(xy_proj.getX()-pt_prec.getX())*(xy_proj.getY()-pt_prec.getY());
					} else {  						// d'abord Y
						delta_x = pt_prec.getX() + (delta_y-pt_prec.getY())/(xy_proj.getY()-pt_prec.getY())*(xy_proj.getX()-pt_prec.getX());
					}
				} else {							
					// On a single-axis exit, interpolation is done only if the point is more than
					// one tile past the edge. Otherwise the real point is used as it is.
					if ( deborde_x > tuile_centre.l_tuile ) {	// trop loin sur X
						delta_y = pt_prec.getY() + (delta_x-pt_prec.getX())/(xy_proj.getX()-pt_prec.getX())*(xy_proj.getY()-pt_prec.getY());
					} else if (deborde_y > tuile_centre.l_tuile )	{ // trop loin sur Y
						delta_x = pt_prec.getX() + (delta_y-pt_prec.getY())/(xy_proj.getY()-pt_prec.getY())*(xy_proj.getX()-pt_prec.getX());
					} else {												// c'est bon, on a pas été trop loin, pas d'interpolation
						interpolation = false;
					}
				}
				
				if ( interpolation ) {
					pt_suiv = xy_proj;
					xy_proj = new XY_proj(delta_x, delta_y);
					logger.debug("interpolation "+xy_proj); 
				}
				// pt_prec always follows the last point centred on, whether real or interpolated,
				// so the next interpolation starts from the current position.
				pt_prec = xy_proj;

				nb_iterations++;
				// Reading the cache size is costly, so the limit is checked only once every 251
				// steps.
				if (nb_iterations > 250) {
					nb_iterations=0;
					// test si on a atteint le max de tuiles autorisées lors du parcours
					nb_tuiles = (int) (new CacheSize().getSizeInfo(CacheType.CACHE_ALL).number);
					// The current count minus the reference count nbTuilesCacheConsult. The
					// walk stops once this difference exceeds LIMITE_NB_TUILES.
					if (nb_tuiles-nbTuilesCacheConsult > LIMITE_NB_TUILES) {
						logger.debug("Sortie cache trace sur dépassement limite");
						String s = String.format(TelvarelApplication.getInstance().getString(R.string.format_chargement_tuile_interrompu), LIMITE_NB_TUILES);
						Toast.makeText(TelvarelActivity.telvarelActivity, s, Toast.LENGTH_SHORT).show();
						arreterParcours();
						return;
					}
				}
				
				coords = Geo_coords.coords_par_xy(xy_proj);
				cont_ign.centrer_sur_point(Point.POINTZERO, coords, false, 1000);
				bboxcour = Geo_coords.bbox_par_coords(coords, resolutionPendantLaTrace);
				logger.debug("a_limite_tuile 3 "+bboxcour); 
				// relance quasi immédiate de l'étape suivante
				mHandler.removeMessages(REVEIL);
				// The next step is queued on this thread's looper. Removing pending REVEIL
				// messages first keeps only one step scheduled.
				mHandler.sendEmptyMessageDelayed(REVEIL, 1);
				
			}
			
			else {
				logger.debug("Fin cache trace, couche zoom "+ModeleCartes.getInstance().getZoomCourant());
				// c'est fini pour ce zoom !
				if ( ModeleCartes.getInstance().getZoomCourant() < zoom_max ) {
					atStartOfZoom(ModeleCartes.getInstance().getZoomCourant()+1);
				} else {
					arreterParcours();
					logger.debug(String.format("Fin cache trace, %d tuiles", nb_tuiles-nbTuilesCacheConsult));
				}
			} 
		} else {
			// attente tuile
			logger.debug("attente tuile : "+tuile_centre+" "+tuile_centre.isArrivee());
			mHandler.removeMessages(REVEIL);
			// While the scroll animation runs or the centre tile has not arrived, poll again every
			// second.
			mHandler.sendEmptyMessageDelayed(REVEIL, 1000); 
		}
	}



	/** arrête le parcours de la trace */
	void arreterParcours() {
		logger.debug("arreterParcours");
		// Setting fini makes the handler call terminerApresFinAnimation instead of stepping
		// further.
		fini = true;
		mHandler.sendEmptyMessageDelayed(REVEIL, 1000);
	}

	/** démarre le parcours de la trace au zoom indiqué
	 * @param zoom_suivant numéro de zoom */
	void atStartOfZoom(int zoom_suivant) {
		if (! trace.isAffichable()) return;
		
		seg_cour=0;
		Segment segment = trace.data_segs.get(seg_cour);
		// Point 0 is used as the start centre and pt_prec, so the walk starts at index 1.
		ipointcour=1; 
		point_trace pt_trace = segment.get(0);
		pt_prec = Geo_coords.wgs84_vers_mercator(pt_trace.loc2d);
		interpolation = false;
		
		// The bbox size for the whole pass at this zoom comes from this resolution.
		resolutionPendantLaTrace = (float) PyramideWMTS.reso_pour_zoom(zoom_suivant);
		coords = new Geo_coords(pt_trace.loc2d);
		bboxcour = Geo_coords.bbox_par_coords(coords, resolutionPendantLaTrace);
		cont_ign.carte_a_resolution(resolutionPendantLaTrace, coords, false);	
		
		// démarrer le parcours :
		mHandler.removeMessages(REVEIL);
		mHandler.sendEmptyMessageDelayed(REVEIL, 1000); 

	}

}
