/*
 * Drives the waypoint and track store through copy, reverse, union, filter and delete. The setup
 * restores the store in a fixed order: groups, repair, groups again, then waypoints, then tracks.
 * This order makes sure predefined groups such as TRACES_VRAC and REPERES_CORBEILLE exist before
 * the tests look them up by id. trace builds and registers a source track. Each creerPar* call
 * appends its result to the end of the group, and derniere reads it from there.
 */
package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The waypoint and track store, loaded as the store's looper does, with its predefined groups on disk. */
@RunWith(RobolectricTestRunner.class)
public class TrackStoreTest {

    private Mag_reperes_traces_file mag;

    @Before
    public void chargerLeMagasin() throws Exception {
        AppHost.openMainScreen();
        mag = (Mag_reperes_traces_file) ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
        mag.createOrUpdateGroupes();
        mag.checkAndRepare();
        mag.createOrUpdateGroupes();
        mag.restaurerLesReperes(false, false);
        mag.restaurerLesTraces(false);
    }

    /** A visible track of the "new tracks" group, one point a second, with the given altitudes. */
    private Cont_trace trace(long debut, double lat, double... altitudes) {
        // Example: trace(1_000_000L, 45.0, 100, 110, 120) gives points at latitudes 45.000, 45.001
        // and 45.002, all at longitude 6.0, timed 1,000,000 to 1,002,000 ms.
        Cont_trace t = new Cont_trace(Cont_trace.TypeTrace.TRACE_ENREGISTREE, "TRACES_VRAC");
        for (int i = 0; i < altitudes.length; i++) {
            t.ajout_point(new point_trace(lat + i * 0.001, 6.0, altitudes[i], debut + i * 1000L), false);
        }
        t.setDateDebut(new java.util.Date(debut));
        // Totals are recomputed after every point is in, so deniv_posi, which the filter test
        // reads, covers the whole track; the points file is written before the track joins the
        // store.
        t.recalcul_totaux();
        t.sauverLesPointsDelegue();
        mag.ajout_trace(t, true);
        return t;
    }

    private Cont_trace derniere() {
        GroupeTraces g = mag.tables_groupes_traces.get("TRACES_VRAC");
        return g.get(g.size() - 1);
    }

    @Test
    public void duplicateIsADeepCopySavedInTheSameGroupAndShown() {
        Cont_trace src = trace(1_000_000L, 45.0, 100, 110, 120);
        mag.creerParDuplication(Collections.singletonList(src));

        Cont_trace copie = derniere();
        assertNotSame(src, copie);
        assertTrue(mag.traces_visibles.contains(copie));
        assertEquals(3, copie.data_segs.nbPoints());
        // Setting the copy's first altitude to 999 leaves the source at 100, so the points were
        // copied, not shared.
        copie.data_segs.get(0).get(0).alti = 999;
        assertEquals(100, src.data_segs.get(0).get(0).alti, 0);
        // the copy's points reach its own points file
        assertEquals(3, copie.getModeleFromFile().nbPoints());
    }

    @Test
    public void reversedTrackRunsBothSegmentsBackwards() {
        Cont_trace src = trace(1_000_000L, 45.0, 100, 110, 120);
        // The added segment gives the source 3 + 2 points; once reversed, the last point (310 m)
        // comes first and the first point (100 m) comes last.
        src.ajouterSegment();
        src.ajout_point(new point_trace(46.0, 6.0, 300, 1_010_000L), false);
        src.ajout_point(new point_trace(46.1, 6.0, 310, 1_011_000L), false);
        mag.creerParInversion(Collections.singletonList(src));

        Cont_trace inverse = derniere();
        assertNotSame(src, inverse);
        assertEquals(2, inverse.data_segs.size());
        assertEquals(5, inverse.data_segs.nbPoints());
        assertEquals(310, inverse.data_segs.getFirstPoint().alti, 0);
        assertEquals(100, inverse.data_segs.getLastPoint().alti, 0);
        assertEquals(5, inverse.getModeleFromFile().nbPoints());
    }

    @Test
    public void unionJoinsTheTracksInDateOrderAndSkipsHiddenOnes() {
        Cont_trace tard = trace(9_000_000L, 46.0, 200, 210);
        Cont_trace tot = trace(1_000_000L, 45.0, 100, 110, 120);
        Cont_trace cachee = trace(5_000_000L, 47.0, 300);
        cachee.setVisible(false);

        // The tracks are passed out of date order with the hidden one in between. Only the two
        // visible tracks join: 3 + 2 = 5 points in 2 segments. The result starts with the earlier
        // track's first point, at latitude 45.0, and takes that track's start date.
        Cont_trace union = mag.creerParUnion(Arrays.asList(tard, cachee, tot));

        assertSame(union, derniere());
        assertEquals(2, union.data_segs.size());
        assertEquals(5, union.data_segs.nbPoints());
        assertEquals(45.0, union.data_segs.getFirstPoint().loc2d.getLatitude(), 1e-9);
        assertEquals(tot.getDateDebutAsLong(), union.getDateDebutAsLong());
    }

    @Test
    public void altitudeFilterSmoothsTheCopyAndLeavesTheSourceAlone() {
        double[] bruit = new double[40];
        // Altitudes alternate 500, 530, 500 and so on over 40 points, giving 20 rises of 30 m
        // each.
        for (int i = 0; i < bruit.length; i++) bruit[i] = (i % 2 == 0) ? 500 : 530;
        Cont_trace src = trace(1_000_000L, 45.0, bruit);
        double denivSource = src.data_segs.deniv_posi;

        mag.creerParFiltrage(Collections.singletonList(src), 5);

        Cont_trace filtree = derniere();
        assertNotSame(src, filtree);
        // The filtered gain must be under a quarter of the source's; every smoothed altitude stays
        // within the input's 500 to 530 range, and the source's second point still reads 530.
        assertTrue(filtree.data_segs.deniv_posi < denivSource / 4);
        for (point_trace p : filtree.data_segs.get(0)) assertTrue(p.alti >= 500 && p.alti <= 530);
        assertEquals(530, src.data_segs.get(0).get(1).alti, 0);
    }

    @Test
    public void deletedWaypointGoesToTheTrashThenIsDestroyed() {
        Rep_manuel rep = new Rep_manuel(new Geo_coords(new LocationCoordinate2D(45.0, 6.0)), "a", "b", "REPERES_VRAC");
        mag.ajout_repere(rep);
        assertTrue(mag.tables_groupes.get("REPERES_VRAC").contains(rep));
        assertTrue(mag.rep_actifs.contains(rep));

        // The waypoint is made invisible before masque_repere, which then drops it from
        // rep_actifs.
        rep.setVisible(false);
        mag.masque_repere(rep);
        assertFalse(mag.rep_actifs.contains(rep));

        // A first deletion moves the waypoint to REPERES_CORBEILLE and changes its category id but
        // keeps its file; deleting it again from the trash removes it and deletes the file.
        mag.supprime_repere(rep);
        assertFalse(mag.tables_groupes.get("REPERES_VRAC").contains(rep));
        assertTrue(mag.tables_groupes.get("REPERES_CORBEILLE").contains(rep));
        assertEquals("REPERES_CORBEILLE", rep.getCategorieId());
        assertTrue(((CD_Repere_file) rep.poiData).getMyFile().getTheFile().exists());

        mag.supprime_repere(rep);
        assertFalse(mag.tables_groupes.get("REPERES_CORBEILLE").contains(rep));
        assertFalse(((CD_Repere_file) rep.poiData).getMyFile().getTheFile().exists());
    }
}
