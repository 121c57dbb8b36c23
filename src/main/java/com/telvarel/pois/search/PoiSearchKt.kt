/*
 * Holds the history table name shared by the entity and the DAO queries.
 */
@file:JvmName("PoiSearchKt")

package com.telvarel.pois.search

const val POI_EARCH_HISTORY_TABLE_NAME = "poi_search_history"
