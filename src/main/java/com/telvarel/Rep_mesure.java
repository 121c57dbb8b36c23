/*
 * A marker for the measuring tool. Its category name and icon are fixed, and most setters are
 * no-ops or plain field stores. Drawing is skipped when the marker is off screen, unless it is the
 * current selection. When selected, its bubble shows the coordinates, the distance and azimuth
 * from the measuring tool, and a line with the terrain altitude, the height difference and the
 * slope reported by the tool for this marker.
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
import android.net.Uri;

import com.telvarel.MyScrollView.EtatScroll;
import com.telvarel.settings.BooleanSetting;
import com.telvarel.settings.IntSetting;
import com.telvarel.settings.data.SettingsRepository;

public class Rep_mesure extends Rep_manuel
{
	private static final Logger logger = Logger.getLogger(Rep_mesure.class);

	public Rep_mesure() { logger.debug("Repere_pos constructor"); }
	/**
	 * No position is given here; the category is fixed to "rep_mesure", which selects the
	 * measuring-tool branches in onDraw.
	 */
	Rep_mesure(String titre){super(null,titre, "", "rep_mesure");}
	boolean getVisible(){return true;}
	public int getZoom(){return ModeleCartes.getInstance().getZoomCourant();}

	void setCategorie(CD_Categorie_repere cr){categorie=cr.id;}
	String getCategorieName(){ return "rep_mesure"; }
	/**
	 * Making the marker visible triggers init_a_resolution; hiding it does nothing.
	 */
	void setVisible(boolean v){if(v)init_a_resolution();}
	/**
	 * Any data record passed in is ignored, while getCD still returns the inherited poiData.
	 */
	void setCD(CD_Repere lecd){return;}
	CD_Repere getCD(){return poiData;}
	/**
	 * Altitude is always treated as valid, unlike the zero check in Rep_manuel.
	 */
	boolean isAltitudeValide(){ return true;}
	boolean isSupprimable(){return true;}		
	void setTitre(String t){titre=t;}
	void setSousTitre(String st){sous_titre=st;}
	void setInfosDetail(String s){infos_detail=s;}
	void setUriPhoto(Uri photo){}
	boolean toggleVisible(){return false;}
	
	/**
	 * The photo is never used; only the measurement bitmaps are returned.
	 */
	Bitmap icone(boolean epingle)
	{
		if(epingle) return BitmapPool.bRep_mesureFs;
		return BitmapPool.bRep_mesure;
	}
	
	public void onDraw(Canvas c, delegation_touche_curseur repcour, MyScrollView.EtatScroll es) 
	{
    	boolean nauticalMiles = SettingsRepository.get(BooleanSetting.SHOW_NAUTICAL_MILES);

		// place les repères relativement aux origines de l'écran courantes.
    	WIDTH=BitmapPool.bRep_manuelFs.getWidth();
    	HEIGHT=BitmapPool.bRep_manuelFs.getHeight();
		// Unlike Rep_manuel, an off-screen marker is drawn only if it is the selected one.
		if(!isRepereDansEcran() && !(repcour==this)) return;
		Paint paint=new Paint();
		
		calculerPositionCour();
		
		// pre-calcul: les coords
		c.drawBitmap(BitmapPool.bRep_ombreFs,xecran_ombre-WIDTH/2,yecran_ombre-HEIGHT,paint);
		c.drawBitmap(icone(true),xecran-WIDTH/2,yecran-HEIGHT,paint);
		
		Cont_ign controleur=Cont_ign.getInstance();
		// ordre hauteur: tiret de sélection, puis distance à la position, puis distance au point A.

		OutilMesure outilMesure = ModeleCartes.getInstance().getCoucheTrace().getOutilMesure();
		
		if(repcour==this)
    	{
	    	double dist, bearing;
    		// SÉLECTIONNÉ => décrire
	    	paint.setAlpha(255);

	    	c.drawBitmap(BitmapPool.bEditRepere,xecran - DIAMETREBOUTON/2 + repcour.getX(), yecran + repcour.getY(), paint);

            if (!categorie.equals("rep_mesure"))
            {
                // distance à la position par l'outil réticule.
                dist=Geo_coords.distance_de_wgs(position.wgs84,Position.getInstance().getPosition().wgs84);
                bearing=(2* Math.PI-Geo_coords.az_par_delta_coord(
                		controleur.reticule.getXEcran()-controleur.getXOrigineEcran(false)-xecran, 
                		controleur.reticule.getYEcran()-controleur.getYOrigineEcran(false)-yecran))
                		*180/Math.PI;	// important: y de ecran est orienté vers le bas. calculer avec un signe -...
                
                // plutot indiquer la distance au réticule.
                if(dist<100000)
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
            	dist=outilMesure.getDistanceAB();
            	// The azimuth is asked of the tool relative to this marker rather than as the
            	// fixed A–B value.
            	bearing=outilMesure.getAzimuth(this);
            	logger.debug("onDraw rm : "+bearing);
            }
            
            // dessin de la bulle.
    		paint.setAlpha(150);

    		String ligne1=position.affiche_format(SettingsRepository.get(IntSetting.DEFAULT_COORDINATES));
    		String format = nauticalMiles ? "%.3f mn %.0f°" : "%.3f km %.0f°";
			// Metres are converted to nautical miles (÷1852) or to km.
			double distContent = dist * (nauticalMiles ? 0.0005399568034557236 : 0.001);
			String ligne2 = String.format(format, distContent, bearing);
    		
			// The %+ flag always prints a sign. For example, 812 m, −35.4 m and 12.2° give "alti.
			// MNT: 812m -35m ∠ 12°".
			String ligne3 = String.format("alti. MNT: %.0fm %+.0fm ∠ %.0f°", alti_MNT,outilMesure.getDenivABMNT(this),outilMesure.getPenteABMNT(this));
			
        	paint.setColor(0x80000000);
    		paint.setTextAlign(Align.CENTER);
    		paint.setTextSize(16); paint.setAntiAlias(true);	// taille de l'écriture ?

			// The bubble is sized from the three lines before the rectangle and text are drawn.
			bulle=IGN_const.calculerRectangleExinscrit(new String[]{ligne1,ligne2,ligne3}, paint);

	    	c.drawRoundRect(new RectF(xecran-bulle.width()/2, yecran-HEIGHT-bulle.height(),xecran+bulle.width()/2+50, yecran-HEIGHT-2), 10, 10,paint);

        	paint.setColor(Color.WHITE);		// TITRE
    		c.drawText(ligne1, xecran, yecran-HEIGHT-bulle.height()*2/3-5, paint);
    		c.drawText(ligne2, xecran, yecran-HEIGHT-bulle.height()*1/3-7, paint);
    		c.drawText(ligne3, xecran, yecran-HEIGHT-9, paint);

    		paint.setAlpha(255);

            // The right-edge button is info for ordinary categories and quit for measurement
            // markers.
            if (!categorie.equals("rep_mesure"))
            	c.drawBitmap(BitmapPool.bInfoFs,xecran+bulle.width()/2,yecran-HEIGHT-bulle.height()/2-25,paint);
            else
                c.drawBitmap(BitmapPool.bQuitFs,xecran+bulle.width()/2,yecran-HEIGHT-bulle.height()/2-25,paint);

        	// si déplacement dans la rep_manuel courant
    		if(es==EtatScroll.DRAG)
    		{
            	paint.setColor(-R.anim.abc_fade_in);
                paint.setStrokeCap(Cap.ROUND); paint.setStrokeWidth(3);
                paint.setStyle(Style.STROKE); paint.setPathEffect(new DashPathEffect(new float[]{5,5},0));
                paint.setShadowLayer(3, 4, 0, 0x80000000);

        		c.drawLine(xecran, yecran, xecran, yecran+DISTANCEBOUTON, paint);
    		}
    	}
    	// non sélectionné => rien à afficher.
	}
}
