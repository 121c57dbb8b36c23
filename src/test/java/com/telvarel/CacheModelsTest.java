/*
 * Checks the data classes behind tile downloads and cache purges, without any screen. A Tuilerie
 * is round-tripped through Java serialization and then takes counts per layer and zoom. An area's
 * tile walk is checked to go past a layer with no scales. Purge choices are kept per layer and
 * zoom, and tile rows are summed per territory. Each test builds its objects directly and reads
 * their public fields.
 */
package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The cache and download models: the stored tile set of a download, purge selections, territory counts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheModelsTest {

    /** CD_op_charge stores its Tuilerie serialized, then majNbTuiles pushes the per layer/zoom counts into it. */
    @Test
    public void storedTileSetTakesTheCountsOfItsOwnLayersAndZooms() throws Exception {
        // Written and read back through Java serialization, as a stored download would be, so the
        // counts are set on the copy and prove its Info lists survived.
        Tuilerie tuilerie = new Tuilerie(12);
        tuilerie.tuilerie[1].add(new Tuilerie.Info(15, true));
        tuilerie.tuilerie[1].add(new Tuilerie.Info(16, false));
        ByteArrayOutputStream octets = new ByteArrayOutputStream();
        new ObjectOutputStream(octets).writeObject(tuilerie);
        Tuilerie lue = (Tuilerie) new ObjectInputStream(new ByteArrayInputStream(octets.toByteArray())).readObject();

        // An entry changes a stored Info only when both of its first two numbers match: zoom 15
        // takes 40 and 30, while the 9/16 entry leaves zoom 16 at 0.
        lue.setInfoOpCharge(Arrays.asList(new Info_op_charge(11, 15, 40, 30), new Info_op_charge(9, 16, 7, 7)));
        assertEquals(12, lue.getZoom());
        Tuilerie.Info z15 = lue.tuilerie[1].get(0), z16 = lue.tuilerie[1].get(1);
        assertTrue(z15.select);
        assertEquals(40, z15.nb_tuiles_cour);
        assertEquals(30, z15.nb_tuiles_stocke);
        assertEquals(0, z16.nb_tuiles_cour);

        // A later call resets whatever the new list omits: zoom 15 drops to 0 while zoom 16 takes
        // 5.
        lue.setInfoOpCharge(Arrays.asList(new Info_op_charge(11, 16, 5, 0)));
        assertEquals(0, z15.nb_tuiles_cour);
        assertEquals(5, z16.nb_tuiles_cour);
    }

    /** A download walks the tiles of every layer of its area, also past a layer whose scales are all unticked. */
    @Test
    public void areaWalkGoesPastALayerWithoutScales() {
        // A tiny area, 0.01 degree on each side, at zoom 12.
        CD_Emprise zone = new CD_Emprise();
        zone.south = 45.0;
        zone.west = 6.0;
        zone.north = 45.01;
        zone.east = 6.01;
        zone.zoom = 12;
        zone.tuileSet = new HashMap<>();
        // Layers 10 and 12 get the bit 1 << 12, while layer 11 gets none, the case of a layer
        // whose scales are all unticked.
        zone.tuileSet.put(10, 1 << 12);
        zone.tuileSet.put(11, 0);
        zone.tuileSet.put(12, 1 << 12);
        EmpriseIterator tuiles = new EmpriseIterator(zone);
        Set<Integer> couches = new HashSet<>();
        // firstTuile, then nextTuile until null. An empty layer 11 must not end the walk before
        // layer 12 is reached.
        for (TileAddress tuile = tuiles.firstTuile(); tuile != null; tuile = tuiles.nextTuile()) {
            couches.add(tuile.layerId);
        }
        assertEquals(new HashSet<>(Arrays.asList(10, 12)), couches);
    }

    @Test
    public void purgeSelectionIsRememberedPerLayerAndZoom() {
        MemoSelection memo = new MemoSelection();
        memo.memorise(1, 14, true);
        memo.memorise(2, 15, true);
        // The later call for 2/15 overrides the earlier true.
        memo.memorise(2, 15, false);
        assertTrue(memo.isSelect(1, 14));
        assertFalse(memo.isSelect(2, 15));
        // The arguments are layer then zoom, so swapping them names another, unset pair.
        assertFalse(memo.isSelect(14, 1));
    }

    @Test
    public void territoryCountSumsItsRowsOnly() {
        List<InfoCacheTerritoire> infos = Arrays.asList(
                new InfoCacheTerritoire("FXX", 100L), new InfoCacheTerritoire("REU", 7L), new InfoCacheTerritoire("FXX", 20L));
        // The FXX rows 100 and 20 sum to 120 and the REU row is skipped; a territory without rows
        // gives 0.
        assertEquals(120, InfoCacheTerritoire.nbTuilesTerritoire(infos, "FXX"));
        assertEquals(0, InfoCacheTerritoire.nbTuilesTerritoire(infos, "GLP"));
    }
}
