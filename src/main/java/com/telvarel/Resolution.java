/*
 * Holds a pair of floats and builds the preference key for a single resolution value.
 */
package com.telvarel;

/**
 * Plage de résolutions (mètres par pixel) d'une échelle : de mini (la plus fine) à maxi.
 */
public class Resolution {

    float mini, maxi;

    Resolution(float mini, float maxi) {
        this.mini = mini;
        this.maxi = maxi;
    }

    /**
     * Nom d'une résolution, clé des préférences d'échelles : "res_1" pour 1 m/px, "res_0.25" pour
     * 0,25 m/px (indépendant de la langue).
     */
    static String getNomResolution(float resolution) {
        // Whole values drop the decimal: 2.0 gives "res_2", and 0.5 gives "res_0.5" through
        // Float.toString.
        return "res_" + (resolution == (int) resolution ? Integer.toString((int) resolution) : Float.toString(resolution));
    }
}
