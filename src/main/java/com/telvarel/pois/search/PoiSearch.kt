/*
 * Room entity for one search history row, keyed by its query text.
 */
package com.telvarel.pois.search

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = POI_EARCH_HISTORY_TABLE_NAME)
data class PoiSearch(@PrimaryKey val value: String, val timestamp: Long)
