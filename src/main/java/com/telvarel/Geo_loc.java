/*
 * Wraps an Android Location as a Geo_coords position and keeps a separate altitude, alti_lisse,
 * beside it. Each constructor fills the inherited coordinates and gps_gsm, which holds time and
 * accuracy, from a different source: nothing, an existing Geo_coords, a device fix or internal
 * values. Altitude reads go through alti_lisse rather than gps_gsm. getAltitudeCorrigee adds the
 * app-wide correction held by Centre_info.
 */
package com.telvarel;

import android.location.Location;
import android.location.LocationManager;

public class Geo_loc extends Geo_coords {

    /**
     * Altitude returned by getAltitude; it starts as the fix's or the given altitude and can be
     * replaced through setAltitudeLisse.
     */
    float alti_lisse;
    public Location gps_gsm; // record de localisation, avec le temps et la precision
    boolean maj_pos;
    float cap_calc;
    float delta_t;
    boolean navigable;
    float vitesse_calc;

    public Geo_loc ()
    {
        super(new LocationCoordinate2D(new Location(LocationManager.GPS_PROVIDER)));
    }

    public void setCap_calc(float cap_calc) {
        this.cap_calc = cap_calc;
    }

    /**
     * There is no super(...) call here, so Geo_coords' no-argument constructor runs before the
     * coordinates are taken from pos; the new Location gets altitude 0 and nothing else is set on
     * it.
     */
    public Geo_loc(Geo_coords pos)
    {
        wgs84 = pos.wgs84;
        mercator = pos.mercator;
        gps_gsm = new Location(LocationManager.GPS_PROVIDER);
        gps_gsm.setAltitude(0);
        alti_lisse = 0;
    }

    // Constructeur depuis les LOC
    public Geo_loc(Location location) {
        super(new LocationCoordinate2D(location));

        // Copies the fix, then replaces its time with the system clock when the two differ by more
        // than 3,600,000 ms; a fix stamped two hours off gets the current time, one 30 minutes off
        // keeps its own.
        gps_gsm = new Location(location);

        // correction a la totale de l'heure locale si elle est completement fausse
        if (Math.abs(gps_gsm.getTime() - System.currentTimeMillis()) > 1 * 60 * 60 * 1000) // plus d'une heure d'ecart
            gps_gsm.setTime(System.currentTimeMillis());

        this.alti_lisse = (float) gps_gsm.getAltitude();
    }

    // Constructeur de valeurs de position internes
    public Geo_loc(LocationCoordinate2D mercator, double altitudeWGS84, long time_secondes) {
        // The time value is handed unchanged to setTime, and accuracy is fixed at 8.
        super(mercator);

        gps_gsm =  new Location( LocationManager.GPS_PROVIDER);
        gps_gsm.setLatitude(mercator.getLatitude());
        gps_gsm.setLongitude(mercator.getLongitude());

        alti_lisse = (float)altitudeWGS84;
        gps_gsm.setAltitude(altitudeWGS84);
        gps_gsm.setTime(time_secondes);
        gps_gsm.setAccuracy(8);
    }

    /**
     * Example: alti_lisse 120 with a correction of -3 gives 117.
     */
    float getAltitudeCorrigee() {
        float altitudeRes = alti_lisse + Centre_info.getInstance().getCorrection_altitude();
        return altitudeRes;
    }

    float getAltitude()
    {
        return alti_lisse;
    }

    long getTime() {
        long timeRes = gps_gsm.getTime();
        return timeRes;
    }

    void setAltitudeLisse(double a){
        alti_lisse=(float)a;
    }
}
