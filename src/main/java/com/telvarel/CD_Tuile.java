/*
 * Records each cached map tile as an ORMLite row whose caches byte holds one bit flag per store
 * that keeps it. saveTile maps the requested store to a concrete flag with whichCache, trims that
 * store to its size limit by evicting its oldest rows, then inserts the new row. Later calls add
 * flags, clear flags, or drop the row together with its file once no flags remain. date_aff holds
 * the last display time and is refreshed only when a read counts as use.
 */
package com.telvarel;

import com.telvarel.premium.IsActivatedUseCase;
import com.telvarel.premium.features.Feature;
import com.telvarel.settings.BooleanSetting;
import com.telvarel.settings.data.SettingsRepository;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

/**
 * une classe pour stocker les tuiles déjà chargées
 */
@DatabaseTable
public class CD_Tuile {
    /**
     * Bit flags combined in caches; CONSULT_STOCK equals CONSULT | STOCK, and CACHE_ALL (zero)
     * makes delete and unlinkStocke remove the tile outright.
     */
    static final byte CACHE_ALL = 0x00;
    public static final byte CACHE_CONSULT = 0x01;
    public static final byte CACHE_STOCK = 0x02;
    public static final byte CACHE_CONSULT_STOCK = 0x03;
    static final byte CACHE_LITTORAL = 0x04;
    static final byte CACHE_OACI = 0x08;
    static final byte CACHE_BELGIQUE = 0x10;
    static final byte CACHE_SUISSE = 0x20;
    /**
     * 0x80 does not fit a signed byte, so the cast stores -128.
     */
    static final byte CACHE_FREE = (byte) 0x80;

    private static final Logger logger = Logger.getLogger(CD_Tuile.class);
    @DatabaseField(generatedId = true)
    int tuile_id;

    @DatabaseField(indexName = "zoom_lat_long_index")
    String pyramide;

    @DatabaseField()
    String code_territoire;

    /**
     * Zoom and layer are narrowed to bytes in the constructor, so values above 127 wrap to
     * negatives.
     */
    @DatabaseField(indexName = "zoom_lat_long_index")
    byte zoom;

    @DatabaseField(indexName = "zoom_lat_long_index")
    byte couche;

    @DatabaseField(indexName = "zoom_lat_long_index")
    int tile_x;

    @DatabaseField(indexName = "zoom_lat_long_index")
    int tile_y;

    @DatabaseField()
    int taille;
    @DatabaseField()
    byte caches;

    @DatabaseField()
    long date_crea;

    /**
     * Set at creation and refreshed afterwards only by useDiskCache.
     */
    @DatabaseField(index = true)
    long date_aff;

    CD_Tuile() {
        // ORMLITE needs a no-arg constructor 
    }

    private byte whichCache(byte cacheDemande) {
        return whichCache(cacheDemande, couche, pyramide);
    }

    /**
     * Requests other than CONSULT, STOCK or CONSULT_STOCK pass through unchanged, or become STOCK
     * in cache-trace mode. Non-GPP3 pyramids go to the Belgian, Swiss or free store by name.
     * Within GPP3, layers 30 and 32 get their own stores, layer 49 is free, and other layers keep
     * the request or STOCK. Example: GPP3, layer 30, CONSULT gives LITTORAL; "Swiss" with STOCK
     * gives SUISSE.
     */
    private static byte whichCache(byte cacheRequested, int layerId, String pyramidName) {
        byte defaultCache = Cont_ign.getInstance().getModeCacheTrace() ? CACHE_STOCK : cacheRequested;

        if (cacheRequested != CACHE_CONSULT && cacheRequested != CACHE_STOCK && cacheRequested != CACHE_CONSULT_STOCK) {
            return defaultCache;
        }
        if (!pyramidName.equals("GPP3")) {
            if (pyramidName.equals("IGN_BE")) {
                return CACHE_BELGIQUE;
            } else if (pyramidName.equals("Swiss")) {
                return CACHE_SUISSE;
            }
            return CACHE_FREE;
        }
        if (layerId == 30) {
            return CACHE_LITTORAL;
        } else if (layerId == 32) {
            return CACHE_OACI;
        } else if (layerId != 49) {
            return defaultCache;
        }
        return CACHE_FREE;
    }

    /**
     * limite le cache à un nombre maximum de tuiles
     *
     * @param cache      limite de cache
     * @param tileAddress adresse de la tuile entrante
     */
    private static void applyCacheSizeLimit(byte cache, TileAddress tileAddress) {
        // Zero means no limit, so stores with no case below, such as the free store, are never
        // trimmed.
        int maxTileCount = 0;
        CacheType cacheType = CacheType.CACHE_PROV;
        boolean migrationComplete = SettingsRepository.get(BooleanSetting.MIGRATION_COMPLETE_SECOND_RELEASE);
        // Stays true only on the consult path, where the count comes from the paid IGN scroll
        // cache and evicted tiles are deleted whole.
        boolean IGNException = true;

        switch (cache) {
            case CACHE_CONSULT:
                if (migrationComplete && (tileAddress.layerId == 22 || tileAddress.layerId == 10)) {
                    maxTileCount = 1000;
                    cacheType = CacheType.CACHE_CONSULT;
                }
                break;

            case CACHE_STOCK:
            case CACHE_CONSULT_STOCK:
                maxTileCount = CacheSize.getMaximumTileCount(CACHE_STOCK);
                cacheType = CacheType.CACHE_PROV;
                IGNException = false;
                break;
            case CACHE_LITTORAL:
                maxTileCount = CacheSize.getMaximumTileCount(CACHE_LITTORAL);
                cacheType = CacheType.CACHE_LITTO;
                IGNException = false;
                break;
            case CACHE_OACI:
                maxTileCount = CacheSize.getMaximumTileCount(CACHE_OACI);
                cacheType = CacheType.CACHE_OACI;
                IGNException = false;
                break;
            case CACHE_BELGIQUE:
                maxTileCount = CacheSize.getMaximumTileCount(CACHE_BELGIQUE);
                cacheType = CacheType.CACHE_BELGIQUE;
                IGNException = false;
                break;
            case CACHE_SUISSE:
                maxTileCount = CacheSize.getMaximumTileCount(CACHE_SUISSE);
                cacheType = CacheType.CACHE_SUISSE;
                IGNException = false;
                break;
        }

        if (maxTileCount != 0) {
            long nb = new CacheSize().getSizeInfo(cacheType).number;
            if (IGNException) nb = new CacheSize().getPaidIGNScrollCacheSize();

            if (nb > maxTileCount) {
                List<Byte> baseQueryList = CacheType.getBaseQueryList(IGNException ? CacheType.CACHE_CONSULT_IGN : cacheType);
                // Example: 1003 tiles against a limit of 1000 gives moins = 3, and the three
                // oldest rows are evicted.
                long moins = nb - maxTileCount;

                if (moins > 1) {
                    List<CD_Tuile> oldest = DatabaseManager.getInstance().getOldestTiles(baseQueryList, moins);

                    for (CD_Tuile aOldestList : oldest) {
                        deleteTile(cache, aOldestList, IGNException);
                    }
                } else {
                    // With an excess of one, the oldest-tile lookup and eviction run twice, the
                    // second lookup after the first eviction.
                    CD_Tuile tuile1 = DatabaseManager.getInstance().getOldestTile(baseQueryList);
                    deleteTile(cache, tuile1, IGNException);
                    CD_Tuile tuile2 = DatabaseManager.getInstance().getOldestTile(baseQueryList);
                    deleteTile(cache, tuile2, IGNException);
                }
            }
        }
    }

    private static void deleteTile(byte cache, CD_Tuile aOldestList, boolean IGNException) {
        // The extra argument makes delete drop the row and file regardless of other flags; without
        // it only this store's flag is cleared.
        if (IGNException) aOldestList.delete(cache, true);
        else aOldestList.delete(cache);
    }

    /**
     * Returns null without writing anything when the combined consult-and-stock store is chosen
     * and offline maps are not activated; otherwise the store is trimmed before the insert, so the
     * new tile cannot be evicted by its own save.
     */
    static CD_Tuile saveTile(String pyramide, String terr, TileAddress tileAddress, int taille, byte caches) {
        byte myCache = whichCache(caches, tileAddress.layerId, pyramide);

        logger.debug("createCD_Tuile :  cache " + caches + " -> " + myCache);

        if (myCache == 0x03 && !IsActivatedUseCase.feature(Feature.OFFLINE_MAPS)) {
            return null;
        }

        applyCacheSizeLimit(myCache, tileAddress);

        return new CD_Tuile(pyramide, terr, tileAddress, taille, myCache);
    }

    /**
     * creer un CD_tuile pour sauvegarder une tuile
     *
     * @param cache
     */
    CD_Tuile(String pyramide, String terr, TileAddress adrTuile, int taille, byte cache) {

        this.pyramide = pyramide;
        this.code_territoire = terr;
        this.zoom = (byte) adrTuile.zoom;
        this.couche = (byte) adrTuile.layerId;
        this.tile_x = adrTuile.xlon;
        this.tile_y = adrTuile.ylat;
        this.taille = taille;
        this.caches = cache;

        long dateNow = System.currentTimeMillis();
        this.date_aff = dateNow;
        this.date_crea = dateNow;

        try {
            // An insert failure is discarded silently, leaving a returned object whose tuile_id is
            // 0.
            DatabaseManager.getInstance().getHelper().getTuileDao().create(this);
        } catch (SQLException e) {
        }
    }

    private TileAddress getTileAddress() {
        return new TileAddress(this.couche, this.zoom, this.tile_x, this.tile_y);
    }

    /**
     * Only changes the field; the caller must persist it, and the result tells whether the size
     * differed.
     */
    boolean setSize(int t) {
        boolean hasChanged = (this.taille != t);
        if (hasChanged) this.taille = t;
        return hasChanged;
    }

    void useDiskCache() {
        byte cache_modif = whichCache(CACHE_CONSULT);
        logger.debug("setCacheConsult , caches " + caches + ", où " + cache_modif);
        // Adds the flag without clearing others, then saves with a fresh display time.
        this.caches = (byte) (this.caches | cache_modif);
        updateLastReadDateTime(true);
    }

    boolean setCacheStock(boolean ignoreChange) {
        byte cache_modif = whichCache(CACHE_STOCK);
        // A null address is accepted because whichCache(CACHE_STOCK) never yields CACHE_CONSULT,
        // the only case that reads the address.
        applyCacheSizeLimit(cache_modif, null);
        // If the flag is already set and ignoreChange is false, the method returns before saving;
        // both paths return false.
        if ((this.caches & cache_modif) == 0x00) {
            this.caches = (byte) (this.caches | cache_modif);
        } else {
            if (!ignoreChange) {
                return false;
            }
        }
        updateLastReadDateTime(false);
        return false;
    }


    /**
     * supprimer un type cache (cache) pour la tuile avec CD_tuile.cache
     */
    void delete(byte cacheModif, boolean... IGNFirstDelete) {
        // Clears one flag only when a single store is named, no extra argument is passed and the
        // tile carries that flag. Example: caches 0x03 with delete(CACHE_STOCK) leaves 0x01 and
        // saves; a later delete(CACHE_CONSULT) reaches 0 and falls through. A tile lacking the
        // named flag is removed entirely.
        if (cacheModif != CACHE_ALL && IGNFirstDelete.length == 0 && ((this.caches & cacheModif) != 0x00)) {
            this.caches = (byte) ((this.caches & ~cacheModif) & 0xFF);

            // Other stores still use the tile, so only the flags are saved, with the display time
            // unchanged.
            if (this.caches != 0) {
                // mettre à jour la bd
                updateLastReadDateTime(false);
                return;
            }
        }
        // The file goes first, then the row; a failed row delete is only logged.
        deleteFile();
        try {
            DatabaseManager.getInstance().getHelper().getTuileDao().delete(this);
        } catch (SQLException e) {
            logger.error("delete tuile " + e);
        }
    }

    boolean unlinkStocke(byte cacheModif) {
        DatabaseManager dbm = DatabaseManager.getInstance();
        boolean rv = false;
        try {

            // With a count above one nothing changes and false is returned.
            long nbTuileEmprise = dbm.nbTuileEmpriseByTuile(this.tuile_id);

            if (nbTuileEmprise <= 1) {
                // When the tile is also in the consult store and not all stores were requested,
                // only the stock flag is cleared and true is returned; otherwise file and row are
                // deleted.
                if (cacheModif != CACHE_ALL && ((this.caches & CACHE_CONSULT) != 0x00)) {
                    this.caches = (byte) (this.caches & ~CACHE_STOCK);
                    updateLastReadDateTime(false);
                    rv = true;
                } else {
                    deleteFile();
                    dbm.getHelper().getTuileDao().delete(this);
                    rv = false;
                }
            }

        } catch (SQLException e) {
            logger.error("save " + e);
        }
        return rv;
    }

    void deleteFile() {
        TileCache.getInstance().delete(this.pyramide, getTileAddress());
    }

    /**
     * With majdate false the display time is left as is, but every other column is still written.
     */
    private void updateLastReadDateTime(boolean majdate) {
        if (majdate) this.date_aff = System.currentTimeMillis();
        logger.debug("update CD_tuile : " + this.tile_x + "-" + this.tile_y + "(" + this.taille + ")" + " majdate " + majdate + " cache " + this.caches);
        try {
            DatabaseManager.getInstance().getHelper().getTuileDao().update(this);
        } catch (SQLException e) {
            logger.error("save " + e);
        }
    }

    @Override
    public String toString() {
        return this.pyramide + " " + this.couche + " " + this.zoom + " " + this.tile_x + " " + this.tile_y;
    }
}
