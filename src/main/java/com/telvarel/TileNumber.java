/*
 * Converts longitude and latitude to Web Mercator tile column and row at a zoom level, and turns
 * tile indices back into the coordinates of their west or north edge.
 */
package com.telvarel;

public class TileNumber {
	@SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(TileNumber.class);

	byte zoom;
	int x;
	int y;

	public final static byte ZOOM_DEFAUT = 14;

	static int getXNumber(final byte zoom, final double longitude) {
		// Example: zoom 1 and longitude 0 give floor(180 / 360 * 2) = 1.
		return (int) Math.floor((longitude + 180) / 360 * (1 << zoom));
	}

	static int getYNumber(final byte zoom, final double latitude) {
		return (int) Math.floor((1 - Math.log(Math.tan(Math.toRadians(latitude))
        + 1 / Math.cos(Math.toRadians(latitude))) / Math.PI) / 2 * (1 << zoom));
	}

	int getX() {
		return x;
	}

	int getY() {
		return y;
	}

	static double tile2lon(int x, int z) {
		return x * 360.0 / (1 << z) - 180.0;
	}

	static double tile2lat(int y, int z) {
		// Row 0 yields about 85.05 degrees, the Mercator limit.
		double n = Math.PI - (2.0 * Math.PI * y) / ((double) (1 << z));
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}

	TileNumber(byte _zoom, double _lon, double _lat) {
		zoom = _zoom;
		x = getXNumber(zoom, _lon);
		y = getYNumber(zoom, _lat);
	}
}
