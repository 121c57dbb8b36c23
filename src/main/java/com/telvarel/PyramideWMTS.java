/*
 * Holds the Web Mercator resolution in metres per pixel for each WMTS zoom level and converts
 * between zoom and resolution. It also gives the cosine-of-latitude scale factor for a point.
 */
package com.telvarel;

public class PyramideWMTS extends PyramidTiles
{

	private static final Logger logger = Logger.getLogger(PyramideWMTS.class);

	//...............................................................................................
	// Table des resolutions (metres par pixel) pour chaque niveau de zoom de la pyramide
	//-----------------------------------------------------------------------------------------------
	private static final double[] WMTS_reso = 
	{ 156543.033928,
	78271.516964,
	39135.758482,
	19567.879241,
	9783.9396205,
	4891.9698103,
	2445.9849051,
	1222.9924526,
	611.4962263,
	305.7481131,
	152.8740566,
	76.4370283,
	38.2185141,
	19.1092571,
	9.5546285,
	4.7773143,
	2.3886571,
	1.1943286,
	0.5971643,
	0.2985821,
	0.1492911,
	0.0746455} ;

	//------------------------------------------------------------------
	static double reso_pour_zoom(int _zoom) 
	//------------------------------------------------------------------
	{
		// A zoom outside 0 to 21 throws ArrayIndexOutOfBoundsException.
		return WMTS_reso[_zoom] ;
	}

	//------------------------------------------------------------------
	// Reciproque, assez complique --> utilise les logarithmes a base 2
	//------------------------------------------------------------------
	static int zoom_pour_reso(double resolution)
	{
		logger.debug("log(" + resolution + ") = "+ Math.log(resolution) / Math.log(2)) ;

		logger.debug("round log(" + resolution + ") = "+ Math.round(Math.log(resolution) / Math.log(2))) ;

		// Zoom is 17 minus the rounded base-2 log of the resolution, clamped to 0..19; e.g. 1.19 m
		// gives log2 of about 0.25, which rounds to 0, so zoom is 17, matching table entry 17.
		return (Math.min(Math.max(17 - (int) Math.round(Math.log(resolution) / Math.log(2)),0), 19)) ;
	}

	//------------------------------------------------------------------
	static double facteur_echelle(Geo_coords point)
	{
		// At latitude 60 degrees this returns 0.5.
		return ( Math.cos(Math.toRadians(point.wgs84.getLatitude()))) ;
	}

	// ===================================================================================================================
	static class IndexesPyramide 
	// ===================================================================================================================
	{
		public int x =0 ;
		public int y =0 ;

		@Override
		public String toString() 
		{
			return(String.format("x= %d y %d\n", x, y)) ;
		}


	}

}
