/*
 * An ordered list of trace points that can be deep-copied or reversed, tested for endpoints, and
 * measured in a single pass that yields both altitude extremes and length.
 */
package com.telvarel;

import java.util.ArrayList;

/**
 * Segment d'une trace : suite continue de points.
 */
public class Segment extends ArrayList<point_trace> {

    static final long serialVersionUID = 2013L;

    /** Copie profonde : les points sont clonés. */
    Segment cloner() {
        Segment copie = new Segment();
        // Each point is cloned, so editing the copy never changes the points of this segment.
        for (point_trace pt : this) copie.add(pt.cloner());
        return copie;
    }

    /** Copie parcourue dans l'autre sens : le dernier point devient le premier. */
    Segment inverser() {
        Segment inverse = new Segment();
        // The reversed copy also clones its points, so it shares no point objects with this
        // segment.
        for (int i = size() - 1; i >= 0; i--) inverse.add(get(i).cloner());
        return inverse;
    }

    /** Vrai si pt est le premier ou le dernier point du segment. */
    boolean isExtremite(point_trace pt) {
        int i = indexOf(pt);
        // A point that is absent gives -1 and false; in a one-point segment that point is both
        // first and last.
        return i >= 0 && (i == 0 || i == size() - 1);
    }

    /** Longueur en mètres, somme des distances entre points successifs. */
    double getLongueur() {
        return getAltiMinMaxLongueur().longueur;
    }

    /** Altitudes extrêmes et longueur ; tout à 0 pour un segment vide. */
    AltiMinMax getAltiMinMaxLongueur() {
        AltiMinMax amp = new AltiMinMax();
        point_trace prec = null;
        for (point_trace pt : this) {
            // The first point seeds both min and max, so no sentinel value is needed, and it adds
            // no length.
            if (prec == null) {
                amp.alti_min = amp.alti_max = pt.alti;
            } else {
                amp.alti_min = Math.min(amp.alti_min, pt.alti);
                amp.alti_max = Math.max(amp.alti_max, pt.alti);
                // Each point after the first adds the distance from its predecessor, so n points
                // give n-1 legs; for example, three points 100 m apart give 200 m.
                amp.longueur += Geo_coords.distance_de_wgs(prec.loc2d, pt.loc2d);
            }
            prec = pt;
        }
        return amp;
    }
}
