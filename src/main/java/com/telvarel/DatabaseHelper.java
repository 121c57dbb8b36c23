/*
 * Manages the app's SQLite database "telvarel.sqlite" through ORMLite at schema version 6.
 * onCreate builds every table and seeds marker and track categories, licence rows and one
 * territory marker per configured territory. It also installs triggers that keep each cd_cache
 * row's size and tile count equal to the sum over its cd_tuile rows. onUpgrade chooses migration
 * steps from the old version. verifTransitionV5 probes for columns added in later versions and
 * calls reparerV3V5Bug when the probe fails. Each getter lazily creates its DAO and caches it in a
 * field.
 */
package com.telvarel;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telvarel.util.StringUtil;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final Logger logger = Logger.getLogger(DatabaseHelper.class);
    private static final String DATABASE_NAME = "telvarel.sqlite";

    /**
     * Raising this number makes onUpgrade run with the stored and new versions. The switch there
     * needs a case that reaches the new number, or nothing migrates.
     */
    public static final int DATABASE_VERSION = 6;

    /**
     * Every DAO field stays null until its getter first succeeds, and is reused after that.
     */
    private Dao<CD_Cache, Integer> cacheDao = null;
    private Dao<CD_Tuile, Integer> tuileDao = null;
    private Dao<CD_Tuile_OpCharge, Integer> tuile_op_Dao = null;
    private Dao<CD_op_charge, Integer> opDao = null;
    private Dao<CD_Emprise, Integer> empriseDao = null;
    private Dao<CD_TuileEmprise, Integer> tuile_empriseDao = null;
    private Dao<CD_Repere, Integer> repereDao = null;
    private Dao<CD_Trace, Integer> traceDao = null;
    private Dao<CD_Categorie_repere, String> categorieRepereDao = null;
    private Dao<CD_Categorie_trace, String> categorieTraceDao = null;
    private Dao<CD_Licence, Integer> licenceDao = null;
    

    

	public DatabaseHelper(Context context) {
        super(context,DATABASE_NAME, null, DATABASE_VERSION);
		logger.debug("constructor DatabaseHelper");

    
		
				
	}

    /**
     * This is called when the database is first created. Usually you should call createTable statements here to create your tables and anyInt other
     * initial database setup.
     */

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// Runs first because the territory loop below reads PyramidConfig.territoires.
		PyramidConfig.initialize();
		try {
			logger.debug("try create database");
			// All tables are created before any seed object is built below, so every later
			// constructor call finds its table already present.
			TableUtils.createTable(connectionSource, CD_Cache.class);
			TableUtils.createTable(connectionSource, CD_Tuile.class);
			TableUtils.createTable(connectionSource, CD_Tuile_OpCharge.class);
			TableUtils.createTable(connectionSource, CD_op_charge.class);
			TableUtils.createTable(connectionSource, CD_Emprise.class);
			TableUtils.createTable(connectionSource, CD_TuileEmprise.class);
			TableUtils.createTable(connectionSource, CD_Repere.class);
			TableUtils.createTable(connectionSource, CD_Trace.class);
			TableUtils.createTable(connectionSource, CD_Categorie_repere.class);
			TableUtils.createTable(connectionSource, CD_Categorie_trace.class);
			TableUtils.createTable(connectionSource, CD_Licence.class);
			// init base
			CD_Categorie_repere categorieRepere;

			// The constructor calls below are kept only for their effect. Their results are
			// dropped, except categorieRepere.
			new CD_Categorie_repere("REPERES_RECHERCHE", "REPERES_RECHERCHE", TelvarelApplication.getInstance().getString(R.string.recherches), false);
			new CD_Categorie_repere("REPERES_VRAC", "REPERES_VRAC", TelvarelApplication.getInstance().getString(R.string.marques), false);
			new CD_Categorie_repere("REPERES_POSITIONS", "REPERES_POSITIONS", TelvarelApplication.getInstance().getString(R.string.positions), false);
			categorieRepere = new CD_Categorie_repere("REPERES_TERRITOIRES", "REPERES_TERRITOIRES", TelvarelApplication.getInstance().getString(R.string.territoires), false);
			new CD_Categorie_repere("REPERES_IMPORT", "REPERES_IMPORT", TelvarelApplication.getInstance().getString(R.string.importer), false);
			new CD_Categorie_repere("REPERES_ESPACE_LOISIR", "REPERES_ESPACE_LOISIR", TelvarelApplication.getInstance().getString(R.string.ignel), false);
			
			new CD_Categorie_trace("TRACES_VRAC", "TRACES_VRAC", TelvarelApplication.getInstance().getString(R.string.nouvelles), false);
			new CD_Categorie_trace("TRACES_IMPORT", "TRACES_IMPORT", TelvarelApplication.getInstance().getString(R.string.importer), false);
			new CD_Categorie_trace("TRACES_ESPACE_LOISIR", "TRACES_ESPACE_LOISIR", TelvarelApplication.getInstance().getString(R.string.ignel), false);
			new CD_Categorie_trace("TRACES_CORBEILLE", "TRACES_CORBEILLE", TelvarelApplication.getInstance().getString(R.string.corbeille), false);
			new CD_Categorie_repere("REPERES_CORBEILLE", "REPERES_CORBEILLE", TelvarelApplication.getInstance().getString(R.string.corbeille), false);
			new CD_Categorie_trace("TRACES_EL_RECHERCHE", "TRACES_EL_RECHERCHE", TelvarelApplication.getInstance().getString(R.string.ignel_recherche), false);

			new CD_Licence("com.telvarel.abo_r.licence.tz");
			new CD_Licence("com.telvarel.opt.stock");
			new CD_Licence("com.telvarel.amax");
			new CD_Licence("com.telvarel.opt.litto");
			new CD_Licence("com.telvarel.opt.oaci");
			
			new CD_Licence("com.telvarel.abo_r.opt.ngibe.an.0");
			

			// ajout des territoires à la base
			DescripteurTerritoire zone_principale_0;
			for (Map.Entry<String, DescripteurTerritoire> entry : PyramidConfig.territoires.entrySet()) {
				zone_principale_0 = entry.getValue();
				// The subtitle is code followed by the key in parentheses, so code "A" with key
				// "k" gives "A(k)". The last argument is the mini of the first entry from
				// listeZooms' iterator plus one, so mini 5 gives 6. An empty listeZooms makes
				// next() throw NoSuchElementException.
				new CD_Repere(zone_principale_0.description, zone_principale_0.code + "(" + entry.getKey() + ")", "", new Geo_coords(zone_principale_0.getCenter()), categorieRepere, false, false, false, zone_principale_0.listeZooms.entrySet().iterator().next().getValue().mini + 1);
			}

			 CD_Cache.init();
			 
	         // Each insert into cd_tuile adds the tile's taille and one tile to the cd_cache row
	         // whose indice equals the tile's caches. For example, a 2000-size tile in cache 3
	         // raises that row's taille by 2000 and tuiles by 1.
	         db.execSQL(
	        		 "CREATE TRIGGER ajout_cache AFTER INSERT ON cd_tuile" + "\n" +
	        		 "BEGIN" + "\n" +
	        		 "  UPDATE cd_cache SET taille = taille + new.taille, tuiles = tuiles + 1 WHERE indice = new.caches;" + "\n" +
	        		 "END;" + "\n" 
	        		 );
	         // Mirrors ajout_cache: deleting a tile subtracts its taille and one tile from the
	         // cache row it belonged to.
	         db.execSQL(
	        		 "CREATE TRIGGER retire_cache DELETE ON cd_tuile" + "\n" +
	        		 "BEGIN" + "\n" +
	        		 "  UPDATE cd_cache SET taille = taille - old.taille, tuiles = tuiles - 1 WHERE indice = old.caches;" + "\n" +
	        		 "END;" + "\n"
 	        		 );
	         // Fires only when caches is unchanged and adjusts the cache by the difference, so a
	         // tile going from 2000 to 3500 adds 1500. IS is used instead of = so that two NULL
	         // caches values also count as equal.
	         db.execSQL(
	        		 "CREATE TRIGGER maj_taille AFTER UPDATE OF taille ON cd_tuile" + "\n" +
	        		 "WHEN old.caches IS new.caches" + "\n" +
	        		 "BEGIN" + "\n" +
	        		 "  UPDATE cd_cache SET taille = taille - old.taille + new.taille WHERE indice = old.caches;" + "\n" +
	        		 "END;" + "\n" 
	        		 );
	         // Moves the tile's totals from the old cache row to the new one. When caches and
	         // taille change in the same UPDATE, maj_taille's WHEN is false. This trigger then
	         // removes old.taille and adds new.taille, so both totals stay correct.
	         db.execSQL(
	        		 "CREATE TRIGGER maj_cache AFTER UPDATE OF caches ON cd_tuile" + "\n" +
	        		 "WHEN old.caches IS NOT new.caches" + "\n" +
	        		 "BEGIN" + "\n" +
	        		 "  UPDATE cd_cache SET taille = taille - old.taille, tuiles = tuiles - 1 WHERE indice = old.caches;" + "\n" +
	        		 "  UPDATE cd_cache SET taille = taille + new.taille, tuiles = tuiles + 1 WHERE indice = new.caches;" + "\n" +
	        		 "END;" + "\n"
 	        		 );
	         // Deleting a tile also deletes its cd_tuileemprise link rows, matched on tuile_id.
	         db.execSQL(
	        		 "CREATE TRIGGER sup_tuileop DELETE on cd_tuile" + "\n" +
	        		 "BEGIN" + "\n" +
	        		 "  DELETE from cd_tuileemprise where tuile_id=old.tuile_id;" + "\n" +
	        		 "END;" + "\n"
 	        		 );
	         // Deleting a cd_emprise row deletes the cd_tuileemprise rows whose emprise_id equals
	         // the deleted row's op_id.
	         db.execSQL(
	        		 "CREATE TRIGGER sup_optuile DELETE on cd_emprise" + "\n" +
	        		 "BEGIN" + "\n" +
	        		 "  DELETE from cd_tuileemprise where emprise_id=old.op_id;" + "\n" +
	        		 "END;" + "\n"
 	        		 );
		} catch (SQLException e) {
			// An Android SQLException aborts creation. A java.sql.SQLException from ORMLite
			// aborts it too.
			logger.error("Can't create database", e);
			throw new RuntimeException(e);
		} catch (java.sql.SQLException e) {
			logger.error("Can't create database", e);
			throw new RuntimeException(e);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int ancienne_version, int nouvelle_version) {
		logger.debug( "on update database " + ancienne_version + " " + nouvelle_version);
		try {
			// ALTER statements are gathered here and run only after the switch, on the db passed
			// in, in the order they were added.
			List<String> allSql = new ArrayList<String>();
			
			// The version 3 case also accepts a jump straight to 5 or 6, doing the version 4
			// column work and the later cache changes.
			switch (ancienne_version) {
			case 1:
				if (nouvelle_version == 2) {
					allSql.add("alter table cd_repere add column `photos` VARCHAR");
					new CD_Categorie_repere("REPERES_IMPORT", "REPERES_IMPORT", TelvarelApplication.getInstance().getString(R.string.importer), false);
				}
				break;
			case 2:
				if (nouvelle_version == 3) {
					new CD_Licence("com.telvarel.opt.litto");
					new CD_Licence("com.telvarel.opt.oaci");

					// The cache step runs before the new tables exist. A java.sql.SQLException
					// while creating or filling them is only traced, so the upgrade goes on. An
					// Android SQLException aborts it.
					CD_Cache.upgradeToV3();
					
			        try {
			        	TableUtils.createTable(connectionSource, CD_Emprise.class);
			        	TableUtils.createTable(connectionSource, CD_TuileEmprise.class);
			        } catch (SQLException e) {
			        	logger.error("Can't create database", e);
			        	throw new RuntimeException(e);
			        } catch (java.sql.SQLException e) {
			        	logger.trace(StringUtil.traceStackTrace(e));
			        }     
			        try {
			        	CD_Emprise.upgradeToV3();
			        } catch (java.sql.SQLException e) {
			        	logger.trace(StringUtil.traceStackTrace(e));
			        }     		
			        try {     
			        	// The true argument makes dropTable ignore errors. A java.sql.SQLException
			        	// is still traced and skipped, and the upgrade goes on.
			        	TableUtils.dropTable(connectionSource, CD_Tuile_OpCharge.class, true);
			        	TableUtils.dropTable(connectionSource, CD_op_charge.class, true);		        
			        } catch (java.sql.SQLException e) {
			        	logger.trace(StringUtil.traceStackTrace(e));
			        }     		
					
					
				}
				break;
			case 3:
				if (nouvelle_version == 4) {
					new CD_Categorie_repere("REPERES_ESPACE_LOISIR", "REPERES_ESPACE_LOISIR", TelvarelApplication.getInstance().getString(R.string.ignel), false);
					new CD_Categorie_trace("TRACES_ESPACE_LOISIR", "TRACES_ESPACE_LOISIR", TelvarelApplication.getInstance().getString(R.string.ignel), false);

				 allSql.add("alter table cd_repere add column `id_ign` INTEGER default 0");
				 allSql.add("alter table cd_repere add column `date` BIGINT default 0");
					
				 allSql.add("alter table cd_trace add column `id_ign` INTEGER default 0");  
				 allSql.add("alter table cd_trace add column `date_expire` BIGINT default 0");
				} else if (nouvelle_version >= 5) {
					new CD_Categorie_repere("REPERES_ESPACE_LOISIR", "REPERES_ESPACE_LOISIR", TelvarelApplication.getInstance().getString(R.string.ignel), false);
					new CD_Categorie_trace("TRACES_ESPACE_LOISIR", "TRACES_ESPACE_LOISIR", TelvarelApplication.getInstance().getString(R.string.ignel), false);

					// ModifyFields
				 allSql.add("alter table cd_repere add column `id_ign` INTEGER default 0");// voir si zero fonctionne ?
				 allSql.add("alter table cd_repere add column `date` BIGINT default 0");
					
				 allSql.add("alter table cd_trace add column `id_ign` INTEGER default 0");  
				 allSql.add("alter table cd_trace add column `date_expire` BIGINT default 0");
				 
				 CD_Cache.upgradeToV5();
				 if (nouvelle_version >= 6) {
					 CD_Cache.upgradeToV6();
				 }
				}
				break;
			case 4:
				// Applies the cache steps in order: V5 first, then V6 when the target is 6 or
				// more.
				if (nouvelle_version >= 5) {
				 CD_Cache.upgradeToV5();
				 if (nouvelle_version >= 6) {
					 CD_Cache.upgradeToV6();
				 }
				}
				break;
			case 5:
				if (nouvelle_version == 6) {
					CD_Cache.upgradeToV6();
				}
				break;
			}

			// Any Android SQLException here, such as adding a column that already exists, reaches
			// the catch below. It is rethrown as a RuntimeException.
			for (String sql : allSql) {
				db.execSQL(sql);
			}
		} catch (SQLException e) {
			logger.error("exception during onUpgrade", e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * The probe row is deleted right after it is inserted. Any java.sql.SQLException raised by the
	 * probe starts the repair, not only a missing column. A missing "REPERES_VRAC" category can
	 * also raise one.
	 */
	void verifTransitionV5() {
		// une insertion test échoue si les colonnes ajoutées en V5 manquent : on les répare alors
		try {
			new CD_Repere("titre", "stitre", "details", new Geo_coords(new LocationCoordinate2D(0, 0)), (CD_Categorie_repere) this.getCategorieRepereDao().queryForId("REPERES_VRAC"),true, true, true,6).delete();
		} catch (java.sql.SQLException e ) {
			logger.trace("-------- " + e);
			this.reparerV3V5Bug();
		}
	}

	/**
	 * Repeats the 3 to 4 column additions and the version 5 cache step, but not upgradeToV6. It
	 * has no db argument, so it runs the statements through getWritableDatabase. If a column
	 * already exists, the ALTER fails and a RuntimeException is thrown.
	 */
	void reparerV3V5Bug() {
		
		try {

			List<String> allSql = new ArrayList<String>();
			new CD_Categorie_repere("REPERES_ESPACE_LOISIR", "REPERES_ESPACE_LOISIR", TelvarelApplication.getInstance().getString(R.string.ignel), false);
			new CD_Categorie_trace("TRACES_ESPACE_LOISIR", "TRACES_ESPACE_LOISIR", TelvarelApplication.getInstance().getString(R.string.ignel), false);

			allSql.add("alter table cd_repere add column `id_ign` INTEGER default 0");// voir si zero fonctionne ?
			allSql.add("alter table cd_repere add column `date` BIGINT default 0");

			allSql.add("alter table cd_trace add column `id_ign` INTEGER default 0");  
			allSql.add("alter table cd_trace add column `date_expire` BIGINT default 0");

			CD_Cache.upgradeToV5();

			for (String sql : allSql) {
				this.getWritableDatabase().execSQL(sql);
			}
			logger.debug("reparerV3V5Bug");
		} catch (SQLException e) {
			logger.trace(StringUtil.traceStackTrace(e));
			throw new RuntimeException(e);
		}
		}
		
	
	/**
	 * All getters follow the same pattern. On failure they log the error and return null, and the
	 * field stays null so the next call tries again.
	 */
	public Dao<CD_op_charge, Integer> getOpDao() {
		if (null == opDao) {
			try {
				opDao = getDao(CD_op_charge.class);
			} catch (java.sql.SQLException e) {
				logger.trace(StringUtil.traceStackTrace(e));
			}
		}
		return opDao;
	}

	public Dao<CD_Emprise, Integer> getEmpriseDao() {
		if (null == empriseDao) {
			try {
				empriseDao = getDao(CD_Emprise.class);
			} catch (java.sql.SQLException e) {
				logger.error("CACHE", e);
			}
		}		
		return empriseDao;
	}
	
	public Dao<CD_TuileEmprise, Integer> getTuileEmpriseDao() {
		if (null == tuile_empriseDao) {
			try {
				tuile_empriseDao = getDao(CD_TuileEmprise.class);
			} catch (java.sql.SQLException e) {
				logger.error("CACHE", e);
			}
		}		
		return tuile_empriseDao;
	}
	
	public Dao<CD_Cache, Integer> getCacheDao() {
		if (null == cacheDao) {
			try {
				cacheDao = getDao(CD_Cache.class);
			} catch (java.sql.SQLException e) {
				logger.error("CACHE", e);
			}
		}
		return cacheDao;
	}

	public Dao<CD_Tuile, Integer> getTuileDao() {
		if (null == tuileDao) {
			try {
				tuileDao = getDao(CD_Tuile.class);
			} catch (java.sql.SQLException e) {
				logger.error("TILES", e);
			}
		}
		return tuileDao;
	}
	
	public Dao<CD_Tuile_OpCharge, Integer> getTuile_op_Dao() {
		if (null == tuile_op_Dao) {
			try {
				tuile_op_Dao = getDao(CD_Tuile_OpCharge.class);
			} catch (java.sql.SQLException e) {
				logger.error("TILES", e);
			}
		}
		return tuile_op_Dao;
	}

	public Dao<CD_Repere, Integer> getRepereDao() {
		if (null == repereDao) {
			try {
				repereDao = getDao(CD_Repere.class);
			} catch (java.sql.SQLException e) {
				logger.error("POI", e);
			}
		}
		return repereDao;
	}

	public Dao<CD_Trace, Integer> getTraceDao() {
		if (null == traceDao) {
			try {
				traceDao = getDao(CD_Trace.class);
			} catch (java.sql.SQLException e) {
				logger.error("TRACKS", e);
			}
		}
		return traceDao;
	}

	public Dao<CD_Licence, Integer> getLicenceDao() {
		if (null == licenceDao) {
			try {
				licenceDao = getDao(CD_Licence.class);
			} catch (java.sql.SQLException e) {
				logger.error("SUBSCRIPTION", e);
			}
		}
		return licenceDao;
	}

	public Dao<CD_Categorie_repere, String> getCategorieRepereDao() {
		if (null == categorieRepereDao) {
			try {
				categorieRepereDao = getDao(CD_Categorie_repere.class);
			} catch (java.sql.SQLException e) {
				logger.error("POI", e);
			}
		}
		return categorieRepereDao;
	}

	public Dao<CD_Categorie_trace, String> getCategorieTraceDao() {
		if (null == categorieTraceDao) {
			try {
				categorieTraceDao = getDao(CD_Categorie_trace.class);
			} catch (java.sql.SQLException e) {
				logger.error("TRACKS", e);
			}
		}
		return categorieTraceDao;
	}
}
