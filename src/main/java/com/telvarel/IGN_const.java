/*
 * Shared map constants, such as zoom bounds, layer and tile-session limits and unit conversions,
 * plus small numeric and text-layout helpers.
 */
package com.telvarel;

import android.graphics.Paint;
import android.graphics.Rect;

public class IGN_const {
	public static final int NB_ECH_COUCHE = 14;
	public static final int COUCHE_AUCUNE = -1;
	public static final int IGN_LAYER_COUNT = 3;
	/**
	 * Metres to nautical miles at 1852 m per mile, so 3704 m gives 2.
	 */
	public static final double M2MN = 1/1852.;
	/**
	 * Km/h to knots is 1/1.852; MS2ND below is m/s to knots, 3.6/1.852, so 10 m/s is about 19.44
	 * knots.
	 */
	public final static double KMH2ND = 0.5399568034557235;
	public final static  double MS2ND = 1.9438444924406049;
	public static final long TOP_BALISE = -63114076800000L; // pour isoler les balises à l'affichage
	public static int ZOOM_MINI = 2;
	public static int ZOOM_MAXI = 20;
	public static int ZOOM_MINI_CACHE = 6;
	public static final int ZOOM_MIN_MAPS_TOPO = 12;
	public static final int ZOOM_MIN_PHOTOS_TOPO = 15;
	public static final int IGN_SESSION_TILE_LIMIT = 1000;
	public static final int IGN_SESSION_TILE_UPPER_LIMIT_AUTOMATIC_CONVERSION = 100000;
    public static final int IGN_SESSION_TILE_UPPER_LIMIT = 20000;
	public static int GPP3_ZOOM_MAXI = 19;


	/*
	 * logarithme en base 2
	 */
    static float log2f(float n)
    {
        // Ratio of natural logs: log2f(8) = 3; n = 0 gives -Infinity and a negative n gives NaN.
        return (float)(Math.log(n) / Math.log(2));
    }
     
    static float exp2(int level) {
		// Example: exp2(10) = 1024.0.
		return (float)Math.pow(2, level);
	}

	/**
	 * The result is the widest line's width by the summed heights of all lines, plus 5 px on each
	 * side and 10 px top and bottom; lines of 100x20 and 80x15 give 110x55. lignes must hold at
	 * least one line, since element 0 is read unconditionally.
	 */
	static Rect calculerRectangleExinscrit(String[] lignes, Paint p) {
		Rect [] rectangleIndividuel = new Rect[lignes.length];
		for (int i = 0; i <lignes.length; i++) {
			rectangleIndividuel[i] = new Rect();
			p.getTextBounds(lignes[i], 0, lignes[i].length(), rectangleIndividuel[i]);
		}		
		// calcul du rectangle circonscrit
		int w = rectangleIndividuel[0].width();
		int h = rectangleIndividuel[0].height();
		for (int i = 1; i < lignes.length; i++) {
			h += rectangleIndividuel[i].height();
			if (rectangleIndividuel[i].width() > w)
				w = rectangleIndividuel[i].width(); 
		}
		
		// et petite marge autour
		int dw = 5;
		int dh = 10;
		w += 2*dw;
		h += 2*dh;
		
		// Rectangle annexe servant a preparer la mise en page
		return new Rect(0, 0, w, h);
	}

    
}
