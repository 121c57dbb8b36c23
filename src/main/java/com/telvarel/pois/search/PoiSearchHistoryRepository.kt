/*
 * Runs the history DAO calls on an injectable dispatcher, IO by default. Every read first prunes
 * old entries. Inserts act as an upsert on the value key.
 */
package com.telvarel.pois.search

import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PoiSearchHistoryRepository @Inject constructor(
    private val dao: PoiSearchHistoryDao,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
) {

    /**
     * Pruning on each read means history is only ever cleaned when it is loaded. For example, with
     * now = 3,000,000,000 ms the cutoff is 408,000,000 ms.
     */
    suspend fun readAll(): List<PoiSearch> = withContext(dispatcher) {
        // Remove all entries older than a month
        dao.deleteOlderThan(System.currentTimeMillis() - ONE_MONTH_IN_MILLIS)
        dao.readAll()
    }
    suspend fun insert(poiSearch: PoiSearch) = withContext(dispatcher) {
        // A repeated query gets its timestamp refreshed through update, which moves it to the top
        // of readAll's newest-first order.
        if(dao.exists(poiSearch.value)) {
            dao.update(poiSearch)
        } else {
            dao.insert(poiSearch)
        }
    }

    suspend fun delete(value: String) = withContext(dispatcher) {
        dao.delete(value)
    }
}

// One month in millis
private const val ONE_MONTH_IN_MILLIS = 30L * 24L * 3_600L * 1_000L
