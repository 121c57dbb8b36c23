/*
 * Standalone check of coordinate conversions: prints six display formats of one point, round-trips
 * sample points through UTM and back, then prints the parser's reading of formatted text.
 */
package com.telvarel;

/**
 * Test des conversions LL / UTM
 */
public class TestGeo_coords {
	public static double EPSILON = 0.00001;
	
	public static void main (String [] args) {
		// LocationCoordinate2D takes latitude then longitude.
		LocationCoordinate2D pos = new LocationCoordinate2D (47.0,2.34527);
		LocationCoordinate2D pointB = new LocationCoordinate2D (35.0,2.0);
		LocationCoordinate2D pointC = new LocationCoordinate2D (47.0,-3.0);
		LocationCoordinate2D pointD = new LocationCoordinate2D (-1.0,-3.0);
		
		Geo_coords geo = new Geo_coords (pos);
		
		System.out.println (geo.affiche_format(0));
		System.out.println (geo.affiche_format (1));
		System.out.println (geo.affiche_format(2));
		System.out.println (geo.affiche_format (3));
		System.out.println (geo.affiche_format(4));
		System.out.println(geo.affiche_format(5));
		//Tests basiques de ll 2 to UTM conversions
		
		LocationCoordinate2D pt_test, pt_retour;
		boolean bOkTest = true;
		boolean bOkPoint;
		
		UTM utm;
		
		// Paired by index; samples cover both hemispheres, the equator and values near the poles
		// and the ±180 longitude.
		double latis[] = {-80.0, -45.0, -00.9999 ,   0.0      ,         0.999  ,          45.999  ,          89.999 };
		double longis[]=       {-179.9999,   -45.0  ,   -0.9999      ,          0.0      ,         0.999  ,          44.999  ,         179.999};
		
		for (int i=0; i < latis.length; i++) {
			pt_test = new LocationCoordinate2D (latis[i],longis[i]);
			// Both directions get the same first argument, 23; the returned point must match
			// within EPSILON (1e-5 degrees) on latitude and longitude.
			utm = UTMconversion.LLtoUTM (23, pt_test.getLatitude(), pt_test.getLongitude());
			pt_retour = UTMconversion.UTMtoLL (23,utm.getUTMNorthing(),utm.getUTMEasting(), utm.getUTMZone());
			bOkPoint =  (Math.abs(pt_retour.getLatitude() - pt_test.getLatitude()) < EPSILON) && 
					(Math.abs(pt_retour.getLongitude() - pt_test.getLongitude()) < EPSILON);
			if (!bOkPoint) {
				System.out.println(String.format("test error : %f %f %f %f", pt_test.getLatitude(), pt_retour.getLatitude(), pt_test.getLongitude(), pt_retour.getLongitude()));
			}
			// One failing point makes bOkTest false; each failure also prints expected and
			// returned values.
			bOkTest &= bOkPoint;
		}
		
		System.out.println ("test UTM-LL  : "+bOkTest);
		//Test du parser
		
		System.out.println("Test parser format 0 : \n" + Geo_coords.texte_vers_lat_lon(geo.affiche_format(1)));
		// Parsed results are printed only, not compared with pos.
		System.out.println("Test parser format 1 : \n" + Geo_coords.texte_vers_lat_lon(geo.affiche_format(1)));
		System.out.println("Test parser format 2 : \n" + Geo_coords.texte_vers_lat_lon(geo.affiche_format(2)));
		
		
		
	}
}
