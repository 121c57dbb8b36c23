/*
 * Keeps one in-memory copy of the controlled features and maps, loaded lazily from the Room table
 * on first read and replaced or cleared together with the table by update and delete. One mutex
 * serialises read, update and delete, so the cache and the stored rows change as a unit.
 * readFromApi only fetches and converts the remote data; nothing here stores its result, so a
 * caller must pass it to update.
 */
package com.telvarel.account.controlledfeatures

import com.telvarel.account.data.ControlledFeaturesApiDatasource
import com.telvarel.common.data.TelvarelDatabase
import com.telvarel.common.getDeviceId
import com.telvarel.util.getLogger
import com.ixvabex.foundations.data.ApiRepository
import com.ixvabex.foundations.data.ApiResult
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class ControlledFeatureRepository @Inject constructor(
	private val controlledFeaturesApiDatasource: ControlledFeaturesApiDatasource,
	roomDatabase: TelvarelDatabase
) : ApiRepository() {

	private val log = getLogger(this)

	val dao = roomDatabase.validProductDao()

	/**
	 * Null means not loaded yet or just deleted; the next read then reloads from the table.
	 */
	private var cache: ControlledFeaturesAndMaps? = null

	/**
	 * The kotlinx Mutex is not reentrant, so code holding it must not call read, update or delete.
	 */
	private val cacheMutex = Mutex()


	/** can fail */
	suspend fun readFromApi(): ApiResult<ControlledFeaturesAndMaps?> = safeApiCall {
		controlledFeaturesApiDatasource.read(getDeviceId())

	}.map { it?.toDomain() }
		.onSuccess {
			log.info("SUBSCRIPTION", "Read controlled features from API:\n" + it?.toDebugString())
		}

	/**
	 * Blocks the calling thread, including while an update holds the lock and writes rows.
	 */
	fun readSync() = runBlocking { read() }

	suspend fun read(): ControlledFeaturesAndMaps {
		cacheMutex.withLock {
		if (cache == null) {
			// An empty table gives empty maps rather than null, so after this the cache stays
			// non-null until delete.
			cache = dao.readAll().toDomain()
			log.info("SUBSCRIPTION", "Locally read controlled features: " + cache?.toDebugString())
		}
		log.verbose("SUBSCRIPTION", "Controlled features: " + cache?.toDebugString())
		// Cannot be null here, since it was filled above under the same lock.
		return cache!!
		}
	}


	/**
	 * The cache and the rows are replaced under the same lock as read, so read waits for the
	 * database write and then returns the new value.
	 */
	suspend fun update(controlledFeaturesAndMaps: ControlledFeaturesAndMaps) = withContext(Dispatchers.IO) {
		cacheMutex.withLock {
		// The cache takes the new value before the writes, so a throwing write leaves the cache
		// ahead of the table.
		cache = controlledFeaturesAndMaps
		// Clearing first removes ids absent from the new value; features and maps share the table,
		// so both are re-inserted.
		dao.deleteAll()
		dao.insertAll(controlledFeaturesAndMaps.features.values.map { it.toRow() })
		dao.insertAll(controlledFeaturesAndMaps.maps.values.map { it.toRow() })
		}
	}

	suspend fun delete() {
		cacheMutex.withLock {
		// The next read reloads from the now empty table.
		cache = null
		dao.deleteAll()
		}
	}
}
