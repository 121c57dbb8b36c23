/*
 * Builds tile rows and licences in the app's database, then checks the counts, purge selections,
 * cache totals and licence states that DatabaseManager, CacheSize, the area classes and the
 * licence automaton derive from them. The helper tuile is the only way rows are made: it
 * constructs a tile, stamps its shown date and writes it through the tile DAO, so every query
 * below sees that date. Expected numbers are absolute counts, so each test relies on its own rows
 * being the only tiles the queries match. The licence tests read and write through
 * LicenseRepository, so a state set on one Licence object is checked on a fresh read.
 */
package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.dao.CloseableIterator;
import com.telvarel.subscriptions.LicenseRepository;
import com.telvarel.subscriptions.licences.AutomateLicence;
import com.telvarel.subscriptions.licences.Etat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DatabaseManager on the app's telvarel.sqlite, and the licence rules stored in it. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000; the long literal makes the product a
     * long before it is added to System.currentTimeMillis().
     */
    private static final long JOUR = 24 * 3600 * 1000L;

    /**
     * Every tile gets the code "FXX", size 100 and the same second and fourth TileAddress
     * arguments (15 and 7), so tiles differ only by pyramid, layer, x, cache code and shown date.
     * The cache code is narrowed to a byte; the values used here (1, 2, 3, 16) all fit. date_aff
     * is written by the DAO update after construction, so purge and oldest-tile queries that order
     * by it see the given value.
     */
    private static CD_Tuile tuile(String pyramide, int couche, int x, int cache, long dateAff) throws Exception {
        CD_Tuile t = new CD_Tuile(pyramide, "FXX", new TileAddress(couche, 15, x, 7), 100, (byte) cache);
        t.date_aff = dateAff;
        DatabaseManager.getInstance().getHelper().getTuileDao().update(t);
        return t;
    }

    /**
     * Keeps the iterator's order, so a result can be compared to a list when order matters or
     * wrapped in a set when it does not.
     */
    private static List<Integer> ids(CloseableIterator<CD_Tuile> it) {
        List<Integer> ids = new ArrayList<>();
        while (it.hasNext()) ids.add(it.next().tuile_id);
        // Releases the iterator's cursor once it is drained; callers pass iterators they never
        // close themselves.
        it.closeQuietly();
        return ids;
    }

    /** Paid IGN scroll tiles are counted apart, and converting them moves the cache totals kept by the triggers. */
    @Test
    public void paidIgnTilesAreCountedAndConvertedToOffline() throws Exception {
        DatabaseManager dbm = DatabaseManager.getInstance();
        // Three GPP3 tiles with cache 1, one GPP3 tile with cache 3 and one IGN_BE tile with cache
        // 16; the asserts split the cache-1 GPP3 tiles into two paid and one free.
        tuile("GPP3", 10, 1, 1, 1);
        tuile("GPP3", 22, 2, 1, 2);
        tuile("GPP3", 10, 3, 3, 3);
        tuile("GPP3", 11, 4, 1, 4);
        tuile("IGN_BE", 10, 5, 16, 5);

        assertEquals(2, dbm.getPaidIGNConsultCount());
        assertEquals(1, dbm.getPaidIGNStockageCount());
        assertEquals(1, dbm.getFreeGPP3ConsultCount());
        // The consult total counts 4 tiles: the three cache-1 GPP3 tiles and the IGN_BE one.
        assertEquals(4, new CacheSize().getSizeInfo(CacheType.CACHE_CONSULT).number);

        // Conversion moves the two paid scroll tiles: paid consult goes 2 → 0, paid stock 1 → 3,
        // the consult total 4 → 2 and the provision total reaches 3.
        assertTrue(dbm.convertPaidIGNScrollTilesToOfflineTiles());
        assertEquals(0, dbm.getPaidIGNConsultCount());
        assertEquals(3, dbm.getPaidIGNStockageCount());
        // A CacheSize built after the conversion, so the totals read are those written by the
        // conversion.
        CacheSize tailles = new CacheSize();
        assertEquals(2, tailles.getSizeInfo(CacheType.CACHE_CONSULT).number);
        assertEquals(3, tailles.getSizeInfo(CacheType.CACHE_PROV).number);
    }

    /** A tile saved again at another size moves its cache's total by the difference, once. */
    @Test
    public void tileSavedAtANewSizeMovesItsCacheTotalOnce() throws Exception {
        // A cache-2 tile at the helper's size of 100.
        CD_Tuile t = tuile("GPP3", 11, 1, 2, 1);
        long avant = new CacheSize().getSizeInfo(CacheType.CACHE_PROV).taille;
        t.setSize(300);
        DatabaseManager.getInstance().getHelper().getTuileDao().update(t);
        // 300 − 100 = 200: the provision total moves by the size difference, not by the new size
        // and not twice.
        assertEquals(avant + 200, new CacheSize().getSizeInfo(CacheType.CACHE_PROV).taille);
    }

    /** The purge takes the tiles of the configured clause, or the oldest shown ones of the cache. */
    @Test
    public void purgeSelectionAndOldestTiles() throws Exception {
        DatabaseManager dbm = DatabaseManager.getInstance();
        // Two cache-1 tiles shown at 3000 and 1000, and provision tiles of cache 2 at 2000 and
        // cache 3 at 500.
        CD_Tuile recente = tuile("GPP3", 11, 1, 1, 3000);
        CD_Tuile ancienne = tuile("GPP3", 11, 2, 1, 1000);
        CD_Tuile stock = tuile("GPP3", 11, 3, 2, 2000);
        CD_Tuile stockAncienne = tuile("GPP3", 11, 4, 3, 500);

        ConfigPurge config = new ConfigPurge();
        config.configEchelles.majPurgeCoucheZoom();
        config.configCache.setCacheType(CacheType.CACHE_PROV);
        // With only the scales and the cache set, the date criterion is still ignored and where()
        // gives null; a null clause selects nothing, with a count of 0 and a null iterator, which
        // callers must check before use.
        assertNull(config.where());
        assertEquals(0, dbm.nbTuileSelectPurge(config.where()));
        assertNull(dbm.getIteratorTuileSelectPurge(config.where()));

        config.configDate.setIgnore(false);
        // With a limit of 2500 in the provision cache, both cache-2 (2000) and cache-3 (500) tiles
        // are older and are selected; the cache-1 tile at 1000 is older too but left out by the
        // cache clause.
        config.configDate.setDateLimite(2500);
        assertEquals(2, dbm.nbTuileSelectPurge(config.where()));
        assertEquals(new HashSet<>(Arrays.asList(stock.tuile_id, stockAncienne.tuile_id)),
                new HashSet<>(ids(dbm.getIteratorTuileSelectPurge(config.where()))));
        // Limit 1 on the cache clause alone takes the oldest shown provision tile: 500 comes
        // before 2000.
        assertEquals(Collections.singletonList(stockAncienne.tuile_id), ids(dbm.getIteratorNbOldTuile(config.whereCache(), 1)));

        // Asking for 5 when only the two cache-1 tiles match returns those two, oldest first: 1000
        // then 3000.
        List<CD_Tuile> plusAnciennes = dbm.getOldestTiles(CacheType.getBaseQueryList(CacheType.CACHE_CONSULT_IGN), 5);
        assertEquals(2, plusAnciennes.size());
        assertEquals(ancienne.tuile_id, plusAnciennes.get(0).tuile_id);
        assertEquals(recente.tuile_id, plusAnciennes.get(1).tuile_id);
        assertEquals(ancienne.tuile_id, dbm.getOldestTile(Collections.singletonList((byte) 1)).tuile_id);
        // A negative count gives an empty list rather than all tiles.
        assertTrue(dbm.getOldestTiles(Collections.singletonList((byte) 1), -3).isEmpty());
    }

    /** An offline area counts its linked tiles, and among them those still in provision, as a whole and per zoom. */
    @Test
    public void areaCountsItsProvisionAndCachedTiles() throws Exception {
        HashMap<Integer, Integer> zooms = new HashMap<>();
        zooms.put(11, 1 << 15);
        // The area's zoom map holds only layer 11; the third tile is linked to another area and
        // must not be counted.
        CD_Emprise emprise = new CD_Emprise(45, 5, 46, 6, 12, 10, zooms);
        new CD_TuileEmprise(tuile("GPP3", 11, 1, 3, 1), emprise);
        new CD_TuileEmprise(tuile("GPP3", 11, 2, 1, 1), emprise);
        new CD_TuileEmprise(tuile("GPP3", 11, 3, 2, 1), new CD_Emprise(40, 5, 41, 6, 12, 10, zooms));

        // Recounts from the link rows: the cache-3 tile counts as provision, and both linked tiles
        // count as cached.
        emprise.majNbTuiles();
        assertEquals(1, emprise.getNbTuilesProvision());
        assertEquals(2, emprise.getNbTuilesCaches());
        InfoEmprise info = new InfoEmprise(emprise.op_id);
        // The per-zoom counts are keyed by 11 and 15, which are the layer and the second
        // TileAddress argument the helper gives every tile; the pair 11, 16 has no tile, hence 0.
        assertEquals(1, info.getNbProvision(11, 15));
        assertEquals(2, info.getNbCaches(11, 15));
        assertEquals(0, info.getNbCaches(11, 16));
    }

    /** Only the server makes a licence acquired; an expired server copy leaves a grace period, then the licence ends. */
    @Test
    public void licenceIsAcquiredThroughTheServerAndExpires() {
        Licence stock = LicenseRepository.read("com.telvarel.opt.stock");
        // A licence never obtained starts unacquired with a tile allowance of 0.
        assertFalse(stock.isAcquise());
        assertEquals(0, stock.getMaximumTileCount());
        AutomateLicence automate = new AutomateLicence(null, stock);

        // The name from the server is split into the code, without its leading part up to the
        // underscore, and the trailing suffix after the last dot.
        Licence serveur = new Licence("03_com.telvarel.opt.stock.40", Licence.TypeLicence.COMPLET_AN);
        assertEquals("com.telvarel.opt.stock", serveur.code);
        assertEquals("40", serveur.suffixe);
        serveur.datePeremption = new Date(System.currentTimeMillis() + 30 * JOUR);
        // Synchronising with an unexpired server copy makes the automaton VALIDE and saves the
        // licence, which a new read then shows as acquired and valid.
        automate.syncronizeLicenceState(serveur);
        assertEquals(Etat.VALIDE, automate.etat);
        Licence lue = LicenseRepository.read("com.telvarel.opt.stock");
        assertTrue(lue.isAcquise());
        assertTrue(lue.isAcquiseEtValide());

        // An expired server copy of the same code moves the automaton to the long grace state and
        // changes the Licence object it was built with: still acquired, no longer valid, with a
        // grace end more than 7 days away.
        automate.syncronizeLicenceState(new Licence(stock.code, Licence.TypeLicence.PERIME));
        assertEquals(Etat.SURSIT_LONG, automate.etat);
        assertTrue(stock.isAcquise());
        assertFalse(stock.isAcquiseEtValide());
        assertTrue(stock.echeanceSursit.getTime() > System.currentTimeMillis() + 7 * JOUR);

        // Saving with the ordinal of LICENCE_PERIME stores the licence as ended, so the next read
        // is unacquired.
        stock.sauvegarder(Etat.LICENCE_PERIME.ordinal());
        assertFalse(LicenseRepository.read("com.telvarel.opt.stock").isAcquise());
    }

    /** A trial past its date is over, cannot be asked again, and stays over through a reset. */
    @Test
    public void trialEndsForGood() {
        Licence ign = LicenseRepository.read("com.telvarel.abo_r.licence.tz");
        // This licence can still be tried before any trial is recorded.
        assertTrue(ign.isEssayable());
        ign.type = Licence.TypeLicence.ESSAI;
        ign.datePeremption = new Date(System.currentTimeMillis() + JOUR);
        assertTrue(ign.isAcquise());
        assertFalse(ign.trialPeriodIsOver());

        // One millisecond in the past is enough for the trial to count as over.
        ign.datePeremption = new Date(System.currentTimeMillis() - 1);
        assertTrue(ign.trialPeriodIsOver());
        ign.setPerime();
        assertFalse(ign.isAcquise());
        // After the reset, a new read gives an INVALIDE licence whose trial is marked expired, so
        // the trial cannot be asked for again.
        ign.reset();
        Licence lue = LicenseRepository.read("com.telvarel.abo_r.licence.tz");
        assertEquals(Licence.TypeLicence.INVALIDE, lue.type);
        assertTrue(lue.trialHasExpired());
        assertFalse(lue.isEssayable());
    }
}
