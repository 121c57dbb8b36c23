package com.telvarel;

import java.io.Serializable;

/**
 * Point en coordonnées réelles.
 *
 */
public class DPoint implements Serializable {

    double x, y;

    /**
     * Rotation d'angle (en degrés) autour du centre (xc, yc), après mise à l'échelle réelle de l'écart au centre.
     */
    static DPoint rotation (double xc, double yc, float angle, double x, double y) {
        // Rescales the offset from the centre by denominator/numerator/density before rotating,
        // then translates back by (xc, yc).
        double k= ModeleCartes.ECHELLE_REELE_DENOMINATEUR;
        double K= ModeleCartes.ECHELLE_REELE_NUMERATEUR; // echelle réelle
        double dk = ModeleCartes.getInstance().getDensity();
        x=(x-xc)*k/K/dk;
        y=(y-yc)*k/K/dk;
        double theta=angle*(Math.PI/180);
        double cosangle= Math.cos(theta);
        double sinangle= Math.sin(theta);
        return new  DPoint(x*cosangle-y*sinangle+xc,x*sinangle+y*cosangle+yc);
    }

    DPoint(double a,double b){
        x=a;
        y=b;
    }
}
