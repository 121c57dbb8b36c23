/*
 * Room queries for the search history table. readAll returns rows newest first. Rows are
 * identified by their value key, which is the target of exists, update and delete. deleteOlderThan
 * removes rows by age.
 */
package com.telvarel.pois.search

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface PoiSearchHistoryDao {

    @Query("SELECT * FROM $POI_EARCH_HISTORY_TABLE_NAME ORDER BY timestamp DESC")
    suspend fun readAll(): List<PoiSearch>

    /**
     * With IGNORE, inserting a value that already exists leaves the old row and its timestamp
     * unchanged.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(poiSearch: PoiSearch)

    @Update
    suspend fun update(poiSearch: PoiSearch)

    @Query("DELETE FROM $POI_EARCH_HISTORY_TABLE_NAME WHERE value = :value")
    fun delete(value: String)

    @Query("SELECT EXISTS(SELECT * FROM $POI_EARCH_HISTORY_TABLE_NAME WHERE value = :aValue)")
    fun exists(aValue: String): Boolean

    /**
     * The comparison is strict, so a row whose timestamp equals the cutoff is kept.
     */
    @Query("DELETE FROM $POI_EARCH_HISTORY_TABLE_NAME WHERE timestamp < :timestamp")
    fun deleteOlderThan(timestamp: Long)
}
