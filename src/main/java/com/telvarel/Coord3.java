/*
 * Holds a longitude, latitude and altitude, plus a Geo_coords made from the latitude and longitude
 * when it is built.
 */
package com.telvarel;

class Coord3 {

    Coord3(double longitude, double latitude, double altitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
        coord = new Geo_coords(new LocationCoordinate2D(latitude, longitude));
    }

    double longitude;
    double latitude;
    double altitude;
    Geo_coords coord;

    public String toString() {
        return "longitude : " + longitude + ", latitude : " + latitude + ", altitude : " + altitude;
    }
}
