/*
 * Immutable latitude and longitude pair, built from two numbers or from an android Location. Its
 * helpers round to millionths of a degree and pack a point into one long key.
 */
package com.telvarel;

import android.location.Location;

import java.io.Serializable;

/**
 * Position WGS84 en degrés décimaux (latitude, longitude).
 */
public class LocationCoordinate2D implements Serializable {

    static final long serialVersionUID = 2013L;

    private final double latitude;
    private final double longitude;

    public LocationCoordinate2D(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LocationCoordinate2D(Location location) {
        this(location.getLatitude(), location.getLongitude());
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Latitude en millionièmes de degré, arrondie. */
    public int getLatitudeE6() {
        // For example, 48.8566 gives 48856600. Even 180 times 1E6 stays below the int maximum.
        return (int) Math.round(latitude * 1E6);
    }

    public int getLongitudeE6() {
        return (int) Math.round(longitude * 1E6);
    }

    /**
     * Clé d'un point au millionième de degré : latitude E6 dans les 32 bits hauts, longitude E6
     * dans les 32 bits bas, donc deux points distincts à cette précision ont deux clés distinctes.
     */
    public Long getkey() {
        // The mask stops a negative longitude from filling the high bits with ones: latitude E6 1
        // and longitude E6 -1 give 0x1FFFFFFFF.
        return ((long) getLatitudeE6() << 32) | (getLongitudeE6() & 0xFFFFFFFFL);
    }

    @Override
    public String toString() {
        return latitude + " " + longitude;
    }
}
