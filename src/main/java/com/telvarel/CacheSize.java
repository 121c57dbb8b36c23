/*
 * Reports tile counts and sizes of the on-device map caches and passes paid-IGN and free-GPP3
 * cache counts, conversions and purges on to the DatabaseManager singleton. The constructor reads
 * every CD_Cache row once, groups the rows by layer index and stores per-type and combined
 * SizeInfo totals in an EnumMap, so the figures reflect the database only as it was at
 * construction. Licence tile limits per cache bit come from the Eloge singleton's licences.
 */
package com.telvarel;

import com.telvarel.cache.CachePurgeException;
import com.telvarel.cache.CacheTargets;
import com.j256.ormlite.dao.CloseableIterator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;

public class CacheSize {
    public final static int MAX_TUILES_EMPRISE = 150000;
    private final static Logger logger = Logger.getLogger(CacheSize.class);

    /**
     * Filled only by actualiseCacheSizes; CACHE_CONSULT_IGN never gets an entry, so a lookup for
     * it returns null.
     */
    EnumMap<CacheType, SizeInfo> cacheSize = new EnumMap<CacheType, SizeInfo>(CacheType.class);

    /**
     * Maps a single cache bit to the tile limit of the licence covering it: 2 stock, 4 littoral, 8
     * OACI, 16 NGIBE; any other value, such as the bit 32 or a combination like 6, yields 0.
     */
    public static int getMaximumTileCount(int cacheBits)
    {
        int nbTilesMax;
        switch(cacheBits) {
            case 2:
                nbTilesMax = Eloge.getInstance().licenceStock.getMaximumTileCount();
                break;
            case 4:
                nbTilesMax = Eloge.getInstance().licenceLitto.getMaximumTileCount();
                break;
            case 8:
                nbTilesMax = Eloge.getInstance().licenceOACI.getMaximumTileCount();
                break;
            case 16:
                nbTilesMax = Eloge.getInstance().licenceNGIBE.getMaximumTileCount();
                break;
            default:
                nbTilesMax = 0;
                break;
        }

        return nbTilesMax;
    }


    /**
     * Builds the SizeInfo of one cache from its layer index, falling back to a fresh empty
     * SizeInfo when CD_Cache.create returns null.
     */
    private static SizeInfo getSizeInfo(byte indice)
    {
        SizeInfo sinfo;
        CD_Cache cache;

        cache = CD_Cache.create(indice);
        if(cache != null)
            sinfo = cache.getSizeInfo();
        else
            sinfo = new SizeInfo();


        return sinfo;
    }


    public CacheSize(){

        // Sizes are computed only here, so a new CacheSize is needed to see later database
        // changes.
        this.actualiseCacheSizes();
    }

    public SizeInfo getSizeInfo(CacheType cache) {
        return this.cacheSize.get(cache);
    }

    /**
     * Reads the number field of the stored totals; the type passed must have a non-null entry in
     * the map.
     */
    long getTileCount(CacheType cache)
    {
        SizeInfo sizeInfo =  this.cacheSize.get(cache);
        return sizeInfo.number;
    }

    /**
     * The database count is narrowed to int by the cast, here and in the three getters below.
     */
    public int getPaidIGNScrollCacheSize() {
        return (int)DatabaseManager.getInstance().getPaidIGNConsultCount();
    }

    public int getPaidIGNOfflineCacheSize() {
        return (int)DatabaseManager.getInstance().getPaidIGNStockageCount();
    }

    public int getFreeGPP3ScrollCacheSize() {
        return (int)DatabaseManager.getInstance().getFreeGPP3ConsultCount();
    }

    public int getFreeGPP3OfflineCacheSize() {
        return (int)DatabaseManager.getInstance().getFreeGPP3StockageCount();
    }

    public boolean convertPaidIGNScrollTilesToOfflineTiles() {
        return DatabaseManager.getInstance().convertPaidIGNScrollTilesToOfflineTiles();
    }
    public boolean convertPaidIGNFilesystemTilesToOfflineTiles() {
        return DatabaseManager.getInstance().convertPaidIGNFilesystemTilesToOfflineTiles();
    }

    /**
     * Only the IGNPaid target reaches the database, with flushLevel passed through unchanged; both
     * a false purge result and any other target raise CachePurgeException, so failure is reported
     * only through the exception.
     */
    public void purgeDatabaseScrollTilesDownTo(CacheTargets.Target expectedSize, Integer flushLevel) throws CachePurgeException {
        Boolean res = false;
        switch (expectedSize) {
            case IGNPaid:
                res = DatabaseManager.getInstance().purgePaidIGNScrollTilesDownTo(flushLevel);
                break;
            default:
                // seul le cache IGN payant peut être purgé
                res = false;
                break;
        }
        if (!res) {
            throw new CachePurgeException();
        }
    }

    /**
     * Drains the paid-IGN consultation iterator into a list, copying layer, zoom and tile x/y of
     * each CD_Tuile into a TileAddress; the whole set is held in memory at once.
     */
    public List<TileAddress> getAllPaidIGNScrollTilesAsTileAddress() {
        List<TileAddress> res = new ArrayList<TileAddress>();
        CloseableIterator<CD_Tuile> iter = DatabaseManager.getInstance().getIteratorCacheConsultIGNPaid();
        while (iter.hasNext()) {
            CD_Tuile tuile = iter.next();
            res.add(new TileAddress(tuile.couche, tuile.zoom, tuile.tile_x, tuile.tile_y));
        }
        return res;
    }

    /**
     * Requests the oldest layer-1 paid-IGN tiles, as many as the current count exceeds the target,
     * and deletes each from layer 1: with 1200 tiles and a target of 1000, the 200 oldest go. The
     * result is true whatever the deletions do.
     */
    public boolean deleteOldestIGNPaidScrollTilesDownTo(int numberOfTiles) {
        List<CD_Tuile> tuilesToDelete =
                DatabaseManager.getInstance().getOldestPaidIGNTiles(Arrays.asList((byte)1), this.getPaidIGNScrollCacheSize() - numberOfTiles);
        for (CD_Tuile t : tuilesToDelete) {
            t.delete((byte)1);
        }
        return true;
    }

    /**
     * Each cache row's indice selects one slot; if two rows share an index, the later row replaces
     * the earlier one.
     */
    private void actualiseCacheSizes() {
        SizeInfo sinfoConsult = null, sinfoConsultIgn=null, sinfoProv=null, sinfoLitto=null, sinfoOaci=null, sinfoBelgique=null, sinfoSuisse=null, sinfoSpecial=null;
        SizeInfo sinfoCacheConsult, sinfoCacheProv, sinfoConsultProv, sinfoAll;
        List<CD_Cache> caches = DatabaseManager.getInstance().getAllCaches();
        // répartition des caches selon leur indice de couche
        for (CD_Cache cache : caches) {
            switch (cache.indice) {
                //cache_consult
                case 1:
                    sinfoConsult = new SizeInfo(cache);
                    break;
                //cache_consultign
                case 3:
                    sinfoConsultIgn = new SizeInfo(cache);
                    break;
                //cache special
                case -128:
                    sinfoSpecial = new SizeInfo(cache);
                    break;
                //cache_prov
                case 2:
                    sinfoProv = new SizeInfo(cache);
                    break;
                //cache_litto
                case 4:
                    sinfoLitto = new SizeInfo(cache);
                    break;
                //cache_oaci
                case 8:
                    sinfoOaci = new SizeInfo(cache);
                    break;
                //cache belgique
                case 16:
                    sinfoBelgique = new SizeInfo(cache);
                    break;
                //cache suisse
                case 32:
                    sinfoSuisse = new SizeInfo(cache);

            }
        }

        // Consultation sums layers 1, 3 and -128; provisioning sums 2 and 3, so layer 3 counts in
        // both; consultation plus provisioning sums 1, 2 and 3; the total sums every layer once.
        sinfoCacheConsult = new SizeInfo();
        sinfoCacheConsult.add(sinfoConsult).add(sinfoConsultIgn).add(sinfoSpecial);

        sinfoCacheProv = new SizeInfo();
        sinfoCacheProv.add(sinfoProv).add(sinfoConsultIgn);

        sinfoConsultProv = new SizeInfo();
        sinfoConsultProv.add(sinfoConsult).add(sinfoProv).add(sinfoConsultIgn);

        sinfoAll = new SizeInfo();
        sinfoAll.add(sinfoConsult).add(sinfoProv).add(sinfoConsultIgn).add(sinfoLitto).add(sinfoOaci).add(sinfoBelgique).add(sinfoSuisse).add(sinfoSpecial);



        // Single-layer types store the per-layer SizeInfo object itself, and hold null for a layer
        // with no cache row.
        cacheSize.put(CacheType.CACHE_CONSULT, sinfoCacheConsult);
        cacheSize.put(CacheType.CACHE_PROV, sinfoCacheProv);
        cacheSize.put(CacheType.CACHE_CONSULT_PROV, sinfoConsultProv);
        cacheSize.put(CacheType.CACHE_LITTO, sinfoLitto);
        cacheSize.put(CacheType.CACHE_OACI, sinfoOaci);
        cacheSize.put(CacheType.CACHE_BELGIQUE, sinfoBelgique);
        cacheSize.put(CacheType.CACHE_SUISSE, sinfoSuisse);
        cacheSize.put(CacheType.CACHE_ALL, sinfoAll);



    }


}
