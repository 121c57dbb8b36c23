/*
 * Immutable UTM position built by UTMconversion.LLtoUTM; it stores the zone number, band, easting
 * and northing, and formats the zone.
 */
package com.telvarel;

/**
 * Position UTM : fuseau avec sa bande de latitude (ex. "31T"), abscisse et ordonnée en mètres.
 */
public class UTM {

    private final int zoneNum;
    private final char bande;
    private final double easting;
    private final double northing;

    UTM(int zoneNum, char bande, double easting, double northing) {
        this.zoneNum = zoneNum;
        this.bande = bande;
        this.easting = easting;
        this.northing = northing;
    }

    public String getUTMZone() {
        // The leading empty string makes this a string concatenation: 31 and 'T' give "31T",
        // whereas 31 + 'T' alone would add the char code and give an int.
        return "" + zoneNum + bande;
    }

    public String getUTMZoneNum() {
        return Integer.toString(zoneNum);
    }

    public double getUTMEasting() {
        return easting;
    }

    public double getUTMNorthing() {
        return northing;
    }
}
