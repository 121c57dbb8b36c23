/*
 * ORMLite entity holding a tile count, a size and a limit per cache, keyed by a small byte index,
 * with one static instance per cache kind. Building an instance with an index inserts its row at
 * once, and init creates every row, including those the upgrade methods add. The size getters
 * refresh from the database before reading, so they report stored values rather than in-memory
 * counters.
 */
package com.telvarel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;

@DatabaseTable
public class CD_Cache {
    
    private final static Logger logger = Logger.getLogger(CD_Cache.class);

	@DatabaseField(id = true)
	byte indice;
	@DatabaseField
	int tuiles;
	@DatabaseField
	long taille;
	@DatabaseField
	int maxTuiles;
	
	static CD_Cache cacheConsultation;
	static CD_Cache cacheProvision;
	static CD_Cache cacheConsulPlusProv;
	static CD_Cache cacheLittoral;
	static CD_Cache cacheOACI;
	static CD_Cache cacheFree;
	static CD_Cache cacheBelgique;
	static CD_Cache cacheSuisse;

	/**
	 * No-argument constructor used by ORMLite when it builds objects from rows.
	 */
	CD_Cache() {
	}
	
    CD_Cache(int indice) {
    	// The int is narrowed to a byte, so -128 is stored as the byte with only its top bit set.
    	this.indice = ((byte) indice);
    	this.tuiles = 0;
    	this.taille = 0;
    	this.maxTuiles = 0;
        try {
            // If a row with this index already exists the insert fails, the error is only printed
            // and this object keeps its zero counters in memory.
            DatabaseManager.getInstance().getHelper().getCacheDao().create(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    static CD_Cache create(int indice) {
    	CD_Cache res = null;
    	
    	try {
    		// Returns null when no row has this index or the query fails.
    		res = DatabaseManager.getInstance().getHelper().getCacheDao().queryForId(indice);
		} catch (SQLException e) {
			e.printStackTrace();
		}

    	return res;
    }

    static void init() {
    	cacheConsultation = new CD_Cache(1);
    	cacheProvision = new CD_Cache(2);
    	cacheConsulPlusProv = new CD_Cache(3);
    	upgradeToV3();
    	upgradeToV5();
    	upgradeToV6();
    }
    
    static void upgradeToV3() {
    	cacheLittoral = new CD_Cache(4);
    	cacheOACI = new CD_Cache(8);
    	cacheFree = new CD_Cache(-128);
    }

    static void upgradeToV5() {
    	cacheBelgique = new CD_Cache(16);
    }


    static void upgradeToV6() {
        cacheSuisse = new CD_Cache(32);
    }

    SizeInfo getSizeInfo() {
        try {
            DatabaseManager.getInstance().getHelper().getCacheDao().refresh(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return new SizeInfo(this.tuiles, this.taille);
    }

    String getInfo() {
        try {
            DatabaseManager.getInstance().getHelper().getCacheDao().refresh(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Yields, for example, "12 <tile word> (3456)", with the tile word read from the app's
        // string resources for the current locale.
        return String.format(
                "%d %s (%d)",
                this.tuiles,
                TelvarelApplication.getInstance().getString(R.string.tuiles),
                this.taille
        );
    }

	void addTuiles(ArrayList<CD_Tuile> tuiles) {
	}
	
	void removeTuiles(ArrayList<CD_Tuile> tuiles) {

	}

	void addTuilesObject(CD_Tuile tuile) {

	}

	void removeTuilesObject(CD_Tuile tuile) {

	}
}
