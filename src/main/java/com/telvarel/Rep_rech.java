/*
 * A search-result marker. It shows the photo thumbnail (cached in vignette) when not pinned,
 * otherwise the search bitmaps. It treats zero altitude as unknown and uses the search texture.
 */
package com.telvarel;

import android.graphics.Bitmap;

import java.util.Locale;

public class Rep_rech extends Rep_persist
{
	Bitmap icone(boolean epingle)
	{
			if((!epingle) && photo!=null)
			{
				if(vignette==null) vignette=getThumbnail();
				return vignette;
			}
			else
			{
				if(epingle) return BitmapPool.bRep_rechFs;
				else return BitmapPool.bRep_rech;
			}
	}

	public Rep_rech(Geo_coords point, String titre, String stitre, String cat, boolean posimut)
	{
		super(point,titre,stitre,cat,posimut);
	}
	
	Rep_rech()
	{}
	
	boolean isAltitudeValide(){ return this.alti_MNT!=0;}
    /**
     * A zero altitude shows "--"; otherwise it prints, for example, "MNT : 540m".
     */
    String getAltitudeAsString(){if(alti_MNT==0) return "--";else return String.format(Locale.US, "MNT : %.0fm",this.alti_MNT);}

	public Bitmap getTextureBitmap(){ return BitmapPool.bTextureRecherche;}
}
