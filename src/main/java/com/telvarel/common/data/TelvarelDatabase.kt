package com.telvarel.common.data

import androidx.room.Database
import androidx.room.RoomDatabase
import com.telvarel.account.controlledfeatures.ActivatedFeatureRoom
import com.telvarel.account.controlledfeatures.ActivatedFeaturesDao
import com.telvarel.pois.search.PoiSearchHistory
import com.telvarel.pois.search.PoiSearchHistoryDao

/**
 * Changing either entity's schema requires raising the version and supplying a migration.
 */
@Database(entities = [PoiSearchHistory::class, ActivatedFeatureRoom::class], version = 1)
abstract class TelvarelDatabase : RoomDatabase() {
    abstract fun poiSearchHistoryDao(): PoiSearchHistoryDao
    abstract fun validProductDao(): ActivatedFeaturesDao
}
