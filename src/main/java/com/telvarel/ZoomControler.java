/*
 * A SeekBar that zooms the map live while dragged. Progress is the current zoom times 10, out of
 * 190. During a drag, the offset from the rest position pre becomes a fraction of the remaining
 * travel; the map scale is set relative to the scale at touch start, and a whole-step delta is
 * shown in the zoom label. On release, the delta is handed to postZoomHook and the bar snaps back
 * to the new zoom. postInit must run first, because it sets cont_ign and the listener.
 */
package com.telvarel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class ZoomControler extends SeekBar {

	/**
	 * Progress range; since progress is zoom times 10, it covers zooms 0 to 19.
	 */
	private static final int MAX=190;

	/**
	 * Map scale at touch start; every drag step scales from this value, not from the previous
	 * step.
	 */
	private double localScale;
	/**
	 * Signed number of whole zoom steps implied by the current drag.
	 */
	private int delta;
	private static final Logger logger = Logger.getLogger(ZoomControler.class);
	private Cont_ign cont_ign;
	private volatile boolean traking=false;
	/**
	 * Progress at rest, used as the zero point of a drag.
	 */
	private int pre;
	
	public ZoomControler(Context context) {
		super(context);


	}

	public ZoomControler(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	void majZoomEchelle(int zoom,boolean refreshPB) {
		// The zoom is padded to two digits (7 gives "Z:07"), and it must be a valid index into
		// echelles_txt.
		String echstr = String.format("Z:%02d\n%s", zoom,
				PyramidTiles.echelles_txt[zoom]);
		cont_ign.zoomEchelle.setText(echstr);
		if (refreshPB)
		  this.setProgress(ModeleCartes.getInstance().getZoomCourant()*10);
	}
	
	void refreshZoomEchelle() {
		Geo_coords p = cont_ign.coords_centre_ecran();
		// Shows the zoom that applying delta at the screen centre would give, without changing the
		// bar.
		int zoom = cont_ign.prochainZoomTerritoire(delta,p);
				majZoomEchelle(zoom,false);
	}
	
	void postInit()
	{
		cont_ign = Cont_ign.getInstance();

		this.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener() {

					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {



						logger.debug("onProgressChanged "+traking);
						if(traking)
						{
							// The offset is divided by the room left on that side. With pre=100,
							// progress 145 gives 45/90=0.5, and progress 50 gives -50/100=-0.5.
							// Clamping to ±0.999 keeps 1-cour and 1+cour above zero for the
							// division and the log.
							double cour = (double)  (getProgress() -pre) ;
							if(cour>0) 
								{
								cour=cour/(MAX-pre);
								if( cour>=1.0) cour=0.999;
								}
							if(cour<0)
							{
								cour=cour/pre;
								if( cour<=-1.0) cour=-0.999;
							}
				
									
													
							if(cour>0)
							{
								// With cour=0.5 the scale doubles and delta=-(int)log2(0.5)=1.
								// With cour=-0.5 the scale halves and delta=(int)log2(0.5)=-1. The
								// int cast truncates toward zero, so delta changes only after a
								// full factor of two.
								cont_ign.setScale(localScale /(1.0-cour));
								delta=-(int) (Math.log(1.0-cour)/Math.log(2));
							
							}
							else
								if(cour<0)
								{
									cont_ign.setScale(localScale *(1.0+cour));
									delta=(int) (Math.log(1.0+cour)/Math.log(2));
								}
							logger.debug("Cour "+cour);
							
							refreshZoomEchelle();
						}
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
						logger.debug("onStartTrackingTouch");
						localScale = cont_ign.getScale();
						delta=0;
						   traking=true;
						   refreshZoomEchelle();
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						logger.debug("onStopTrackingTouch "+delta);
						traking=false;
						// Applies the step count first, then resets the bar, pre and localScale
						// from the resulting zoom and scale, so the next drag starts from there.
						cont_ign.postZoomHook(delta);
						ZoomControler.this.setProgress(ModeleCartes.getInstance().getZoomCourant()*10);
					     pre=getProgress();
					     localScale = cont_ign.getScale();
					}
				});
	}



	
	/**
	 * Only the true case does anything: it sets the range, places the bar at the current zoom,
	 * records that position as pre, and shows the dock.
	 */
	void setActive(boolean modeZoom )
	{
		if (modeZoom) {
					this.setMax(MAX);

					this.setProgress(ModeleCartes.getInstance().getZoomCourant()*10);
							TelvarelActivity.telvarelActivity.showDockZoom();
							pre=getProgress();
							refreshZoomEchelle();
				}
	}

}
