/*
 * Sets up a Room database with two tables, controlled_features and poi_search_history, at schema
 * version 2. createOpenHelper builds a RoomOpenHelper delegate that creates, drops, validates and
 * opens the schema. It passes that delegate to the SQLite helper factory taken from the
 * configuration. createInvalidationTracker watches the same two tables, so writes made through the
 * DAOs reach observers. getAutoMigrations registers the 1-to-2 upgrade. The two DAO accessors each
 * build their implementation once per database instance and return that same object on later
 * calls.
 */
package com.telvarel.common.data;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.telvarel.account.controlledfeatures.ActivatedFeaturesDao;
import com.telvarel.account.controlledfeatures.ActivatedFeaturesDao_Impl;
import com.telvarel.pois.search.PoiSearchHistoryDao;
import com.telvarel.pois.search.PoiSearchHistoryDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TelvarelDatabase_Impl extends TelvarelDatabase {
  // Stays null until validProductDao first runs. It is volatile so the unlocked read on the fast
  // path sees a fully constructed instance that another thread published.
  private volatile ActivatedFeaturesDao _activatedFeaturesDao;

  private volatile PoiSearchHistoryDao _poiSearchHistoryDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The version 2 here must match the schema that createAllTables and onValidateSchema describe.
    // A version-1 file goes through the registered migrations instead of createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Both CREATE statements run only for a brand-new file. Their column types, NOT NULL flags
        // and primary keys must match onValidateSchema, or the next open fails validation.
        db.execSQL("CREATE TABLE IF NOT EXISTS `controlled_features` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `activated` INTEGER NOT NULL, `expiry_date` TEXT, `licence_key` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `poi_search_history` (`value` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`value`))");
        // room_master_table holds one row with the schema identity hash. On open, RoomOpenHelper
        // compares that row with the first hash argument passed to its constructor below, and the
        // two strings must stay identical.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1109e4a6730723cbe248f27f5a12942c')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Runs when Room falls back to rebuilding the database. It drops only the two app tables,
        // then tells every registered callback through onDestructiveMigration.
        db.execSQL("DROP TABLE IF EXISTS `controlled_features`");
        db.execSQL("DROP TABLE IF EXISTS `poi_search_history`");
        // mCallbacks can be null, and then no callback is notified. The indexed loop visits the
        // callbacks in the order they were registered.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The connection is stored before the invalidation tracker starts, because the tracker
        // uses the open database. User callbacks run last, so they see a fully ready database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Builds the expected table from the entity definition and compares it with TableInfo.read
        // of the live file. Each Column takes the name, the SQL type, the NOT NULL flag, the
        // primary-key position and a default of null. Here id is key position 1 and the other
        // columns are 0.
        final HashMap<String, TableInfo.Column> _columnsControlledFeatures = new HashMap<String, TableInfo.Column>(5);
        _columnsControlledFeatures.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsControlledFeatures.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsControlledFeatures.put("activated", new TableInfo.Column("activated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsControlledFeatures.put("expiry_date", new TableInfo.Column("expiry_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsControlledFeatures.put("licence_key", new TableInfo.Column("licence_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are expected. Adding either to the entity would need matching
        // entries here, or validation would fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysControlledFeatures = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesControlledFeatures = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoControlledFeatures = new TableInfo("controlled_features", _columnsControlledFeatures, _foreignKeysControlledFeatures, _indicesControlledFeatures);
        final TableInfo _existingControlledFeatures = TableInfo.read(db, "controlled_features");
        // The first mismatch returns a failure that shows both the expected and the found table,
        // and poi_search_history is then never checked.
        if (!_infoControlledFeatures.equals(_existingControlledFeatures)) {
          return new RoomOpenHelper.ValidationResult(false, "controlled_features(com.telvarel.account.controlledfeatures.ControlledFeatureRow).\n"
                  + " Expected:\n" + _infoControlledFeatures + "\n"
                  + " Found:\n" + _existingControlledFeatures);
        }
        // The same check runs for poi_search_history. value is the single primary-key column, so
        // the table holds at most one row for each distinct value.
        final HashMap<String, TableInfo.Column> _columnsPoiSearchHistory = new HashMap<String, TableInfo.Column>(2);
        _columnsPoiSearchHistory.put("value", new TableInfo.Column("value", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoiSearchHistory.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPoiSearchHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPoiSearchHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPoiSearchHistory = new TableInfo("poi_search_history", _columnsPoiSearchHistory, _foreignKeysPoiSearchHistory, _indicesPoiSearchHistory);
        final TableInfo _existingPoiSearchHistory = TableInfo.read(db, "poi_search_history");
        if (!_infoPoiSearchHistory.equals(_existingPoiSearchHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "poi_search_history(com.telvarel.pois.search.PoiSearch).\n"
                  + " Expected:\n" + _infoPoiSearchHistory + "\n"
                  + " Found:\n" + _existingPoiSearchHistory);
        }
        // Both tables matched, so the open goes on to onOpen.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "1109e4a6730723cbe248f27f5a12942c", "06f84b4d08e2b2ef95d2cc9bca35c555");
    // The helper is named after config.name. It gets the RoomOpenHelper callback, which drives
    // table creation, upgrade and validation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no shadow tables and no views. The tracker therefore
    // follows only the two table names listed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "controlled_features","poi_search_history");
  }

  @Override
  public void clearAllTables() {
    // Fails if called on the main thread. Both DELETEs share one transaction, so either both
    // tables end up empty or neither does. The checkpoint and VACUUM run in finally even if a
    // DELETE threw.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `controlled_features`");
      _db.execSQL("DELETE FROM `poi_search_history`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. It is therefore skipped while an outer
      // transaction on this connection is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation needs, so Room can check
    // them against the converters it was given.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ActivatedFeaturesDao.class, ActivatedFeaturesDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PoiSearchHistoryDao.class, PoiSearchHistoryDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty, because the single auto-migration uses no spec class.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    // This is the only upgrade step, so a file at version 1 reaches version 2 through this
    // migration alone.
    _autoMigrations.add(new TelvarelDatabase_AutoMigration_1_2_Impl());
    return _autoMigrations;
  }

  @Override
  public ActivatedFeaturesDao validProductDao() {
    // Double-checked locking: the unlocked read handles the common case, and the second null check
    // under the lock stops two threads from each building a DAO.
    if (_activatedFeaturesDao != null) {
      return _activatedFeaturesDao;
    } else {
      synchronized(this) {
        if(_activatedFeaturesDao == null) {
          _activatedFeaturesDao = new ActivatedFeaturesDao_Impl(this);
        }
        return _activatedFeaturesDao;
      }
    }
  }

  @Override
  public PoiSearchHistoryDao poiSearchHistoryDao() {
    // Uses the same locking pattern as validProductDao. Both methods lock on this database object.
    if (_poiSearchHistoryDao != null) {
      return _poiSearchHistoryDao;
    } else {
      synchronized(this) {
        if(_poiSearchHistoryDao == null) {
          _poiSearchHistoryDao = new PoiSearchHistoryDao_Impl(this);
        }
        return _poiSearchHistoryDao;
      }
    }
  }
}
