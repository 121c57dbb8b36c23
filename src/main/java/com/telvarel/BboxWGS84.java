/*
 * Latitude/longitude rectangle at a zoom level, converted to and from tile indices with the
 * standard Web Mercator tile numbering: x grows eastward from -180°, y grows southward from the
 * north edge, and each zoom step doubles the tile count on each axis.
 */
package com.telvarel;

import java.util.LinkedHashMap;

class BboxWGS84 {
	double north,south,west,east;
	int zoom;
	/**
	 * init takes the row and then the column, while the int constructor takes the column and then
	 * the row; the lat/lon constructor passes the row from lat2tile first to match init.
	 */
	void init(final int lig, final int col,final int z){
		zoom=z;
		north=tile2lat(lig,z);
		south=tile2lat(lig+1, zoom);
		west=tile2lon(col, zoom);
		east=tile2lon(col+1, zoom);
	}
	BboxWGS84(final int col, final int lig, final int z){
		zoom=z;
		north=tile2lat(lig,z);
		south=tile2lat(lig+1, zoom);
		west=tile2lon(col, zoom);
		east=tile2lon(col+1, zoom);
	}
	BboxWGS84(final double lat, final double lon, final int z){
		init(lat2tile(lat, z),lon2tile(lon, z),z);
	}
	BboxWGS84(final double sud, final double ouest, final double nord, final double est, final int z){
		zoom=z;
		north=nord;
		south=sud;
		west=ouest;
		east=est;
	}
	BboxWGS84(final LocationCoordinate2D basGauche, final LocationCoordinate2D hautDroit,final int z){
		zoom=z;
		north=hautDroit.getLatitude();
		south=basGauche.getLatitude();
		west=basGauche.getLongitude();
		east=hautDroit.getLongitude();
	}
	LocationCoordinate2D getCenter(){
		return new LocationCoordinate2D((north+south)/2, (east+west)/2);
	}
	public int getZoom(){
		return zoom;
	}
	
	int getXEast(){
		return lon2tile(east, zoom);
	}
	int getXWest(){
		return lon2tile(west, zoom);
	}
	int getYNorth(){
		return lat2tile(north, zoom);
	}
	int getYSouth(){
		return lat2tile(south, zoom);
	}
	int getXEast(int z){
		return lon2tile(east, z);
	}
	int getXWest(int z){
		return lon2tile(west, z);
	}
	int getYNorth(int z){
		return lat2tile(north, z);
	}
	int getYSouth(int z){
		return lat2tile(south, z);
	}
	int getXtile(){
		return lon2tile((west+east)/2, zoom);
	}
	int getYtile(){
		return lat2tile((north+south)/2, zoom);
	}
	/**
	 * For example, at zoom 1, x=1 gives 1/2*360-180 = 0°.
	 */
	static double tile2lon(int x, int z) {
		return x / Math.pow(2.0, z) * 360.0 - 180;
	}
	static double tile2lat(int y, int z) {
		double n = Math.PI - (2.0 * Math.PI * y) / Math.pow(2.0, z);
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}
	static int lon2tile(double lon, int z) {
		return (int)(Math.floor((lon + 180) / 360 * (1<<z)));
	}

	/**
	 * The north edge gives a smaller row than the south edge, so getYNorth never exceeds
	 * getYSouth; for example, latitude 0 at zoom 1 gives floor(1/2*2) = 1.
	 */
	static int lat2tile(double lat, int z) {
		return (int)(Math.floor((1 - Math.log(Math.tan(Math.toRadians(lat)) + 1 / Math.cos(Math.toRadians(lat))) / Math.PI) / 2 * (1<<z)));
	}
	
	BboxTile toBoxTile(int z){
		return new BboxTile(this,z);
	}
	@SuppressWarnings("unused")
	LinkedHashMap<Integer,BboxTile> getListeBoxTile(int base, int haut){
		LinkedHashMap<Integer, BboxTile> lBoxTile = new LinkedHashMap<Integer, BboxTile>();
		for( int i=base; i <=haut ; i++ ){
			BboxTile boxTile=new BboxTile(this,i);
			lBoxTile.put(i, boxTile);
		}
		return lBoxTile;
	}
	@SuppressWarnings("unused")
	LinkedHashMap<Integer,BboxTile> getListeBoxTile(int haut){
		LinkedHashMap<Integer, BboxTile> lBoxTile = new LinkedHashMap<Integer, BboxTile>();
		for( int i=zoom; i <=haut ; i++ ){
			BboxTile boxTile=new BboxTile(this,i);
			lBoxTile.put(i, boxTile);
		}
		return lBoxTile;
	}
	public String toString(){
		return String.format("lat(%f, %f) lon(%f, %f) (zoom %d)", south, north, west, east, zoom);
	}
}
