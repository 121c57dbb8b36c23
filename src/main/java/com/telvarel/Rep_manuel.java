/*
 * A user-placed map marker that can be dragged and that describes itself when selected. Drawing
 * anchors the pin and its shadow at the bottom centre of (xecran, yecran). When this marker is the
 * current one, onDraw adds an edit button below it and a bubble above it with the title, the
 * coordinates and a line for distance and bearing, plus altitude when known. A drag is a fixed
 * sequence: touched stores the start point, touche_bouge adds rotation-compensated deltas to it,
 * and touche_lache turns the final point back into geographic coordinates and refreshes altitude.
 */
package com.telvarel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.telvarel.MyScrollView.EtatScroll;
import com.telvarel.settings.BooleanSetting;
import com.telvarel.settings.IntSetting;
import com.telvarel.settings.data.SettingsRepository;

import java.util.Locale;

public class Rep_manuel extends Rep_persist
{
	/**
	 * Debug logger shared by every instance of this class.
	 */
	private static final Logger logger = Logger.getLogger(Rep_manuel.class);
    boolean deplacement;	// ce repere est-il en train d'etre bougé ?
    Point pt_cour;			// position du repere dans le referentiel pendant un déplacement
    
    Rep_manuel(){}
    
    /**
     * Builds a persistent marker that can be repositioned (last argument true), then fetches its
     * terrain altitude right away.
     */
    Rep_manuel(Geo_coords point, String titre, String stitre, String cat)
    {
        super(point,titre,stitre,cat,true);
        consolider_altitude(Cont_ign.getInstance());
    }

    /**
     * When not pinned and a photo exists, the thumbnail is loaded once and cached in vignette for
     * later calls. Otherwise a coloured icon from getColor is used, in its pinned variant when
     * epingle is true.
     */
    Bitmap icone(boolean epingle)
    {
    	// This starting value is replaced on every path below.
    	Bitmap bRep_manuel=BitmapPool.bRep_manuel;
    	if(!epingle && photo!=null)
    	{
			logger.debug("vignette "+vignette);
    		if(vignette==null)
    			vignette=getThumbnail();
    	}
    	if(epingle || vignette==null)
    	{
    		bRep_manuel=epingle ? BitmapPool.getIconeRepereFS(getColor()) : BitmapPool.getIconeRepere(getColor());
    	}
    	else
    		bRep_manuel=vignette;
    	return bRep_manuel;
    }

    /**
     * Vertical offset of the edit button below the anchor; onDraw reads it through repcour.getY().
     */
    public int getY(){return DISTANCEBOUTON;}	// debut du curseur sous la punaise.
    public int getX(){return 0;}
    public String getName(){ return "Repere"; }
    
    public void onDraw(Canvas c, delegation_touche_curseur repcour, MyScrollView.EtatScroll es) 
    {
    	boolean nauticalMiles = SettingsRepository.get(BooleanSetting.SHOW_NAUTICAL_MILES);

    	// place les repères relativement aux origines de l'écran courantes.
    	WIDTH=BitmapPool.bRep_manuelFs.getWidth();
    	HEIGHT=BitmapPool.bRep_manuelFs.getHeight();
    	
    	logger.debug("inScreen "+WIDTH+" "+HEIGHT);

    	Paint paint=new Paint();

		// Runs before the draws below, which read xecran, yecran and the shadow position.
		calculerPositionCour();
		
		// pre-calcul: les coords
		c.drawBitmap(BitmapPool.bRep_ombreFs,xecran_ombre-WIDTH/2,yecran_ombre-HEIGHT,paint);
		c.drawBitmap(icone(true),xecran-WIDTH/2,yecran-HEIGHT,paint);
		
		Cont_ign controleur=Cont_ign.getInstance();
		OutilMesure outilMesure = ModeleCartes.getInstance().getCoucheTrace().getOutilMesure();
		// ordre hauteur: tiret de sélection, puis distance à la position, puis distance au point A.

		if(repcour==this)
    	{
	    	double distance;
	        double bearing;
	        
	        paint.setAlpha(255);

			c.drawBitmap(BitmapPool.bEditRepere, 
					  xecran - DIAMETREBOUTON/2 + repcour.getX(), yecran + repcour.getY(),
					  paint);

	    	// SÉLECTIONNÉ => décrire
            if (!categorie.equals("rep_mesure"))
            {
                // distance à la position par l'outil réticule.
                distance=Geo_coords.distance_de_wgs(position.wgs84,Position.getInstance().getPosition().wgs84);
                // The vector from the marker to the reticle is turned into an angle, subtracted
                // from 2π and converted to degrees. For example, if az_par_delta_coord returns
                // π/2, the bearing is (2π − π/2)·180/π = 270°.
                bearing=(2*Math.PI-Geo_coords.az_par_delta_coord(
                		controleur.reticule.getXEcran()-controleur.getXOrigineEcran(false)-xecran, 
                		controleur.reticule.getYEcran()-controleur.getYOrigineEcran(false)-yecran))
                		*180/Math.PI;	// important: y de ecran est orienté vers le bas. calculer avec un signe -...
                
                // plutot indiquer la distance au réticule.
                if(distance<100000)
                {
                    Paint mPaint=new Paint(); mPaint.setColor(0x800000ff);
                    mPaint.setStrokeCap(Cap.ROUND); mPaint.setStrokeWidth(3);
                    mPaint.setStyle(Style.STROKE); mPaint.setPathEffect(new DashPathEffect(new float[]{5,5},0));
                    mPaint.setShadowLayer(3, 4, 0, 0x80000000);
                   	c.drawLine(xecran, yecran, controleur.reticule.getXEcran()-controleur.getXOrigineEcran(false), controleur.reticule.getYEcran()-controleur.getYOrigineEcran(false),mPaint);
                }
            }
            else
            {
            	// For measurement markers, distance and bearing come from the measuring tool's A–B
            	// segment instead.
            	distance=outilMesure.getDistanceAB();
            	bearing=outilMesure.getAzimuthAB();
            }
            
            // dessin de la bulle.
    		paint.setAlpha(150);

    		String ligne1=getBulleLigne1();
	    	String ligne2=position.affiche_format(SettingsRepository.get(IntSetting.DEFAULT_COORDINATES));
    		String ligne3;
    		// An altitude of zero counts as unknown, so the MNT part is left out.
    		if(this.alti_MNT!=0)
    		{
    			String format = nauticalMiles ? "%.3f mn %.0f°" : "%.3f km %.0f° MNT %.0f m";
    			// The factor converts metres to nautical miles (1 nm = 1852 m) or to km. For
    			// example, 2500 m shows as 2.500 km or 1.350 mn.
    			ligne3 = String.format(format, distance * (nauticalMiles ? 0.0005399568034557236 : 0.001), bearing, alti_MNT);
    		}
    		else
    		{
    			String format = nauticalMiles ? "%.3f mn %.0f°" : "%.3f km %.0f°";
    			ligne3 = String.format(format, distance * (nauticalMiles ? 0.0005399568034557236 : 0.001), bearing);
    		}

        	paint.setColor(0x80000000);
    		paint.setTextAlign(Align.CENTER);
    		paint.setTextSize(16); paint.setAntiAlias(true);	// taille de l'écriture ?

			// The bubble rectangle is sized to fit the three text lines drawn below.
			bulle=IGN_const.calculerRectangleExinscrit(new String[]{ligne1,ligne2,ligne3}, paint);

	    	// The bubble sits just above the top of the pin, ending 2 px above it and extending
	    	// bulle.height() upward.
	    	c.drawRoundRect(new RectF(xecran-bulle.width()/2, yecran-HEIGHT-bulle.height(),xecran+bulle.width()/2+50, yecran-HEIGHT-2), 10, 10,paint);	// pourquoi 50 ??

        	paint.setColor(Color.WHITE);		// TITRE
    		// The three baselines are placed at two thirds, one third and the bottom of the bubble
    		// height.
    		c.drawText(ligne1,xecran, yecran-HEIGHT-bulle.height()*2/3-5,paint);
    		c.drawText(ligne2,xecran, yecran-HEIGHT-bulle.height()*1/3-7,paint);
    		c.drawText(ligne3,xecran, yecran-HEIGHT-9,paint);

    		paint.setAlpha(255);

        	// si déplacement dans la rep_manuel courant
    		if(es==EtatScroll.DRAG)
    		{
            	paint.setColor(-R.anim.abc_fade_in);
                paint.setStrokeCap(Cap.ROUND); paint.setStrokeWidth(3);
                paint.setStyle(Style.STROKE); paint.setPathEffect(new DashPathEffect(new float[]{5,5},0));
                paint.setShadowLayer(3, 4, 0, 0x80000000);

        		c.drawLine(xecran,yecran,xecran,yecran+DISTANCEBOUTON,paint);
    		}
    		
    		// Ordinary markers get an info button at the bubble's right edge, and measurement
    		// markers get a quit button there instead.
    		if (!categorie.equals("rep_mesure"))
    			c.drawBitmap(BitmapPool.bInfoFs,xecran+bulle.width()/2,yecran-HEIGHT-bulle.height()/2-25,paint);
            else
    			c.drawBitmap(BitmapPool.bQuitFs,xecran+bulle.width()/2,yecran-HEIGHT-bulle.height()/2-25,paint);
    	}
    }
    
    /**
     * The screen-space drag delta is rotated by the map rotation so that it moves the marker in
     * the map frame. It is added to the start point stored by touched, so touched must run first.
     * The result is truncated to int.
     */
    public void touche_bouge(double deltaxx, double deltayy)
    {
    	Cont_ign controleur=Cont_ign.getInstance();
    	
    	DPoint p;
    	// compenser de la rotation
    	p=DPoint.rotation(0,0,Cont_ign.getInstance().getRotationCarte(),deltaxx,deltayy);
    	double dx=p.x, dy=p.y;

		// xecran et yecran doivent etre corrigés par la rotation.
		point_dans_referentiel.x=(int)(dx+posInitialeX);
		point_dans_referentiel.y=(int)(dy+posInitialeY);
			
		// ancre:
		xecran = point_dans_referentiel.x - controleur.getXOrigineEcran(false);
		yecran = point_dans_referentiel.y - controleur.getYOrigineEcran(false);
		// The shadow follows the pin while dragging.
		xecran_ombre = xecran;
		yecran_ombre = yecran;

		logger.debug("xecran , yecran = "+xecran+" "+yecran);
		
		// A measurement marker updates its geographic position live, so its bubble values follow
		// the drag.
		if (categorie.equals("rep_mesure"))
            position = Geo_coords.coords_pour_point(point_dans_referentiel);
    }
    
    /**
     * Reference-frame position at the moment the touch began.
     */
    private double posInitialeX=0,posInitialeY=0;
    public void touched(MotionEvent e)
    {
        posInitialeX = point_dans_referentiel.x;
        posInitialeY = point_dans_referentiel.y;
    }
    
    /**
     * The release coordinates are ignored. The final position comes from point_dans_referentiel,
     * is pushed to poiData when present, and the terrain altitude is fetched again.
     */
    public void touche_lache(double x, double y)
    {
		    position = Geo_coords.coords_pour_point(point_dans_referentiel);
            if (poiData != null)
            {
                poiData.updatePosition(position);
            }

	    	consolider_altitude(Cont_ign.getInstance());;
   	}
    
    // zone du bouton d'édition sous le repère, en coordonnées compensées de la rotation
    public boolean isTouche_active(MotionEvent e)
    {
    	int x,y;
    	Point p = Point.rotation(ModeleCartes.getInstance().getWidthPixels() / 2,
                ModeleCartes.getInstance().getHeightPixels() / 2,
                Cont_ign.getInstance().getRotationCarte(),
                (int) e.getX(),(int) e.getY());
    	x=p.x;
    	y=p.y;
    	int x_canvas=point_dans_referentiel.x-Cont_ign.getInstance().getXOrigineEcran(true);
    	int y_canvas=point_dans_referentiel.y-Cont_ign.getInstance().getYOrigineEcran(true);
    	return (x<=Repere_pos.DIAMETREBOUTON/2+x_canvas && x>=x_canvas-Repere_pos.DIAMETREBOUTON/2
    			&& y<=DISTANCEBOUTON+y_canvas+Repere_pos.DIAMETREBOUTON && y>=DISTANCEBOUTON+y_canvas);
    }

    boolean isAltitudeValide()
    {
        // Zero is the "no altitude" value.
        return this.alti_MNT!=0;
    }

    String getAltitudeAsString()
    {
        if(alti_MNT==0) return "--";
        // Locale.US keeps ASCII digits. For example, 1234.6 gives "MNT : 1235m".
        return String.format(Locale.US, "MNT : %.0fm", this.alti_MNT);
    }
    
	public Bitmap getTextureBitmap()
	{
		return BitmapPool.bTextureReperes;
	}

	/**
	 * This drawing overload does nothing for this marker.
	 */
	@Override
	public void onDraw(Canvas c, int bgx, int bgy, int hdx, int hdy, Paint p) {
	}
}
