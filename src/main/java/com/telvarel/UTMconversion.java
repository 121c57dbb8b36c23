/*
 * Converts between latitude/longitude in degrees and UTM with truncated Transverse Mercator series
 * on WGS-84, the only ellipsoid verifierEllipsoide accepts. LLtoUTM works out the zone and band
 * itself, while UTMtoLL reads them from the zone string. Both methods use meridienCentral and the
 * shared ellipsoid constants.
 */
package com.telvarel;

import static java.lang.Math.*;

/**
 * Conversions WGS84 (degrés) <-> UTM par les séries de la projection Mercator transverse
 * (facteur d'échelle 0,9996, fausse abscisse 500 km, fausse ordonnée 10 000 km au sud).
 */
public class UTMconversion {

    /** Numéro d'ellipsoïde WGS-84, le seul employé. */
    static final int WGS84 = 23;

    private static final double K0 = 0.9996;
    private static final double A = 6378137.0;
    private static final double F = 1 / 298.257223563;
    /**
     * E2 is the first eccentricity squared, derived from the flattening, and EP2 is the second;
     * both feed every series below.
     */
    private static final double E2 = F * (2 - F);
    private static final double EP2 = E2 / (1 - E2);
    private static final String BANDES = "CDEFGHJKLMNPQRSTUVWX";

    private static void verifierEllipsoide(int ellipsoide) {
        if (ellipsoide != WGS84) throw new IllegalArgumentException("ellipsoïde inconnu : " + ellipsoide);
    }

    /** Longueur de l'arc de méridien de l'équateur à la latitude phi (radians). */
    private static double arcMeridien(double phi) {
        double e4 = E2 * E2, e6 = e4 * E2;
        return A * ((1 - E2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi
                - (3 * E2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * sin(2 * phi)
                + (15 * e4 / 256 + 45 * e6 / 1024) * sin(4 * phi)
                - (35 * e6 / 3072) * sin(6 * phi));
    }

    private static double meridienCentral(int zone) {
        // Zone 31 gives 30 × 6 − 180 + 3 = 3°, and zone 1 gives −177°.
        return (zone - 1) * 6 - 180 + 3;
    }

    public static UTM LLtoUTM(int ellipsoide, double lat, double lon) {
        verifierEllipsoide(ellipsoide);
        // Brings the longitude into [−180, 180): 190° becomes 190 − 360 = −170°, and 180° itself
        // becomes −180°.
        lon = lon - 360 * floor((lon + 180) / 360);
        // Six-degree zones counted from −180°: longitude 2.35° gives floor(182.35 / 6) + 1 = 31.
        int zone = (int) floor((lon + 180) / 6) + 1;
        if (zone > 60) zone = 60;
        // fuseaux élargis de Norvège et du Svalbard
        if (lat >= 56 && lat < 64 && lon >= 3 && lon < 12) zone = 32;
        // Longitude 15° at latitude 78° falls in the 9° to 21° slice and gets zone 33.
        if (lat >= 72 && lat < 84 && lon >= 0 && lon < 42) zone = lon < 9 ? 31 : lon < 21 ? 33 : lon < 33 ? 35 : 37;

        double phi = toRadians(lat);
        double sinPhi = sin(phi), cosPhi = cos(phi), tanPhi = tan(phi);
        double n = A / sqrt(1 - E2 * sinPhi * sinPhi);
        double t = tanPhi * tanPhi;
        double c = EP2 * cosPhi * cosPhi;
        // a is the longitude difference from the chosen zone's central meridian, in radians and
        // scaled by cos φ, so the Norway and Svalbard zones use their own meridian.
        double a = cosPhi * toRadians(lon - meridienCentral(zone));

        double easting = K0 * n * (a + (1 - t + c) * pow(a, 3) / 6
                + (5 - 18 * t + t * t + 72 * c - 58 * EP2) * pow(a, 5) / 120) + 500000.0;
        double northing = K0 * (arcMeridien(phi) + n * tanPhi * (a * a / 2
                + (5 - t + 9 * c + 4 * c * c) * pow(a, 4) / 24
                + (61 - 58 * t + t * t + 600 * c - 330 * EP2) * pow(a, 6) / 720));
        if (lat < 0) northing += 10000000.0;

        // bandes de 8° depuis -80°, la dernière (X) va jusqu'à 84°
        int bande = (int) floor((lat + 80) / 8);
        return new UTM(zone, BANDES.charAt(max(0, min(BANDES.length() - 1, bande))), easting, northing);
    }

    /**
     * zone : numéro de fuseau suivi de la bande de latitude ("31T") ; une bande avant 'N' est
     * dans l'hémisphère sud.
     */
    public static LocationCoordinate2D UTMtoLL(int ellipsoide, double northing, double easting, String zone) {
        verifierEllipsoide(ellipsoide);
        // All digits of the string form the zone number, so "31T" gives 31; a string with no digit
        // makes parseInt throw NumberFormatException.
        int num = Integer.parseInt(zone.replaceAll("[^0-9]", ""));
        // The band letter is compared as a char: 'C' to 'M' are south and have the 10,000 km false
        // northing taken off, while 'N' and later are north.
        if (zone.charAt(zone.length() - 1) < 'N') northing -= 10000000.0;

        double e1 = (1 - sqrt(1 - E2)) / (1 + sqrt(1 - E2));
        // mu is the rectifying latitude, built with arcMeridien's leading coefficient; phi1 is the
        // footpoint latitude obtained from it through the e1 series.
        double mu = northing / K0 / (A * (1 - E2 / 4 - 3 * E2 * E2 / 64 - 5 * E2 * E2 * E2 / 256));
        double phi1 = mu + (3 * e1 / 2 - 27 * pow(e1, 3) / 32) * sin(2 * mu)
                + (21 * e1 * e1 / 16 - 55 * pow(e1, 4) / 32) * sin(4 * mu)
                + (151 * pow(e1, 3) / 96) * sin(6 * mu)
                + (1097 * pow(e1, 4) / 512) * sin(8 * mu);

        double sinPhi1 = sin(phi1), cosPhi1 = cos(phi1), tanPhi1 = tan(phi1);
        double n1 = A / sqrt(1 - E2 * sinPhi1 * sinPhi1);
        double t1 = tanPhi1 * tanPhi1;
        double c1 = EP2 * cosPhi1 * cosPhi1;
        double r1 = A * (1 - E2) / pow(1 - E2 * sinPhi1 * sinPhi1, 1.5);
        // d is the easting's offset from the central meridian divided by the scaled radius of
        // curvature; phi and lambda then correct the footpoint by series in d.
        double d = (easting - 500000.0) / (n1 * K0);

        double phi = phi1 - (n1 * tanPhi1 / r1) * (d * d / 2
                - (5 + 3 * t1 + 10 * c1 - 4 * c1 * c1 - 9 * EP2) * pow(d, 4) / 24
                + (61 + 90 * t1 + 298 * c1 + 45 * t1 * t1 - 252 * EP2 - 3 * c1 * c1) * pow(d, 6) / 720);
        double lambda = (d - (1 + 2 * t1 + c1) * pow(d, 3) / 6
                + (5 - 2 * c1 + 28 * t1 - 3 * c1 * c1 + 8 * EP2 + 24 * t1 * t1) * pow(d, 5) / 120) / cosPhi1;

        return new LocationCoordinate2D(toDegrees(phi), meridienCentral(num) + toDegrees(lambda));
    }
}
