/*
 * Checks the geometry that tracks, coordinate display and the tile cache rely on. UTM conversion
 * is checked at two reference points in opposite hemispheres, and UTM text shown to the user must
 * parse back to the same place. A three-point track segment is checked for length, altitude range
 * and reversal. Tile keys are checked between zoom levels. All inputs are fixed, so results are
 * exact or within tight tolerances.
 */
package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Règles de géométrie dont dépendent les traces, l'affichage des coordonnées et le cache de tuiles.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreGeometryTest {

    @Test
    public void utmOfKnownPointsNorthAndSouth() {
        // références : PROJ, EPSG:4326 vers EPSG:32631 et EPSG:32734
        UTM nord = UTMconversion.LLtoUTM(23, 47.0, 2.34527);
        // Zone, easting and northing are checked to 1 cm. The southern point's northing is above 6
        // million because of the southern hemisphere's false northing in UTM.
        assertEquals("31T", nord.getUTMZone());
        assertEquals(450223.849, nord.getUTMEasting(), 0.01);
        assertEquals(5205372.112, nord.getUTMNorthing(), 0.01);
        UTM sud = UTMconversion.LLtoUTM(23, -33.9249, 18.4241);
        assertEquals("34H", sud.getUTMZone());
        assertEquals(261881.599, sud.getUTMEasting(), 0.01);
        assertEquals(6243182.355, sud.getUTMNorthing(), 0.01);
    }

    @Test
    public void utmTextComesBackToTheSamePlace() {
        // affichage en UTM (au mètre) puis saisie de ce texte, comme le fait l'utilisateur
        for (LocationCoordinate2D pos : new LocationCoordinate2D[] {
                new LocationCoordinate2D(47.0, 2.34527), new LocationCoordinate2D(-33.9249, 18.4241)}) {
            // Format 2 is the UTM text. Rounding to the metre keeps the round trip within 2e-5
            // degree, about 2 m.
            String texte = new Geo_coords(pos).affiche_format(2);
            LocationCoordinate2D retour = Geo_coords.texte_vers_lat_lon(texte);
            assertEquals(texte, pos.getLatitude(), retour.getLatitude(), 2e-5);
            assertEquals(texte, pos.getLongitude(), retour.getLongitude(), 2e-5);
        }
    }

    private static Segment segment() {
        Segment seg = new Segment();
        // Three points due north along longitude 6, each 0.01 degree apart, climbing to 1200 m and
        // then dropping to 900 m.
        double[][] pts = {{45.0, 6.0, 1000}, {45.01, 6.0, 1200}, {45.02, 6.0, 900}};
        for (double[] p : pts) {
            point_trace pt = new point_trace();
            pt.loc2d = new LocationCoordinate2D(p[0], p[1]);
            pt.alti = p[2];
            seg.add(pt);
        }
        return seg;
    }

    @Test
    public void segmentLengthAndAltitudes() {
        Segment seg = segment();
        // pas is 0.01 degree of arc on a 6378137 m radius, about 1113.19 m. The length is expected
        // to be two such steps, to 1 cm.
        double pas = Math.toRadians(0.01) * 6378137.0;
        assertEquals(2 * pas, seg.getLongueur(), 0.01);
        AltiMinMax amp = seg.getAltiMinMaxLongueur();
        // The minimum and maximum come from every point, not just the ends: 1200 is the middle
        // point's altitude.
        assertEquals(900, amp.alti_min, 0);
        assertEquals(1200, amp.alti_max, 0);
    }

    @Test
    public void reversedSegmentRunsBackwardsWithTheSameLength() {
        Segment seg = segment();
        Segment inverse = seg.inverser();
        assertEquals(45.02, inverse.get(0).loc2d.getLatitude(), 0);
        assertEquals(45.0, inverse.get(2).loc2d.getLatitude(), 0);
        // inverser builds a new segment and leaves the original's order alone.
        assertEquals(45.0, seg.get(0).loc2d.getLatitude(), 0);
        assertEquals(seg.getLongueur(), inverse.getLongueur(), 1e-6);
        // isExtremite is true for the first and last points and false for the middle one.
        assertTrue(inverse.isExtremite(inverse.get(0)) && inverse.isExtremite(inverse.get(2)));
        assertFalse(inverse.isExtremite(inverse.get(1)));
    }

    @Test
    public void parentTileKeyAndTopLeftChild() {
        // Pyramide_30 découpe le quart de la tuile parente : décalage 0 ou 1 en x et en y
        TileAddress tuile = new TileAddress(48, 13, 4243, 2937);
        // createSup halves x and y rounding down: zoom 13, 4243, 2937 becomes zoom 12, 2121, 1468,
        // and layer 48 is kept.
        TileAddress sup = tuile.createSup();
        assertEquals("48/12/2121/1468", sup.toString());
        // decalGauche goes to the top-left child, doubling back to 4242/2936 at zoom 13. Both
        // original values were odd, so each is one less than the original.
        sup.decalGauche();
        assertEquals("48/13/4242/2936", sup.toString());
        assertEquals(1, tuile.xlon - sup.xlon);
        assertEquals(1, tuile.ylat - sup.ylat);
    }
}
