/*
 * Room database over the PoiSearch and ControlledFeatureRow tables; Room generates the two DAO
 * getters. It is at schema version 2, reached from version 1 by an automatic migration.
 */
package com.telvarel.common.data

import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.RoomDatabase
import com.telvarel.account.controlledfeatures.ActivatedFeaturesDao
import com.telvarel.account.controlledfeatures.ControlledFeatureRow
import com.telvarel.pois.search.PoiSearch
import com.telvarel.pois.search.PoiSearchHistoryDao

/**
 * Raising version needs a matching migration entry; auto-migrations compare exported schema files.
 */
@Database(
    entities = [PoiSearch::class, ControlledFeatureRow::class],
    version = 2,
    autoMigrations = [AutoMigration(from = 1, to = 2)],
)
abstract class TelvarelDatabase : RoomDatabase() {
    abstract fun poiSearchHistoryDao(): PoiSearchHistoryDao
    abstract fun validProductDao(): ActivatedFeaturesDao
}
