/*
 * Fetches elevations from a remote datasource, either for one coordinate or as a sampled profile
 * along a list of coordinates. The suspend read functions wrap the datasource call in safeApiCall
 * and map the payload to domain values. readAndListen and the static getFrom helpers launch those
 * reads on a shared background scope, pass successes to a listener and only log failures. The
 * companion resolves a single instance through a Hilt entry point.
 */
package com.telvarel.ign.elevation

import com.telvarel.TelvarelApplication
import com.telvarel.common.domain.Coordinates
import com.telvarel.util.getLogger
import com.ixvabex.foundations.data.ApiRepository
import com.ixvabex.foundations.data.ApiResult
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import javax.inject.Inject
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class IgnElevationRepository @Inject internal constructor (
    private val datasource: IgnElevationApiDatasource
) : ApiRepository() {
    //--- Main methods ---
    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * A success with a null payload reaches the listener as an empty list, while on failure the
     * listener is never called.
     */
    fun readAndListen(listener:ElevationsListener, coordinatesList: List<Coordinates>, sampling: Int?): Job {
        return scope.launch {
            when (val result = read(coordinatesList, sampling)) {
                is ApiResult.Success -> listener.receive(result.value.orEmpty())
                is ApiResult.Failure -> log.error(TAG, "Could not get the elevations. $result.")
            }
        }
    }
    /**
     * On failure only a log line is written and the listener is not called.
     */
    fun readAndListen(listener:ElevationListener, coordinates: Coordinates): Job {
        return scope.launch {
            when (val result = read(coordinates)) {
                is ApiResult.Success -> listener.receive(result.value)
                is ApiResult.Failure -> log.error(TAG, "Could not get the elevation. $result.")
            }
        }
    }
    /**
     * A null payload stays null after mapping instead of becoming an empty list.
     */
    suspend fun read(coordinatesList: List<Coordinates>, sampling: Int?): ApiResult<List<ElevatedPoint>?> {
        return safeApiCall {
            log.info(TAG, "Requesting elevation profile for ${coordinatesList.size} points. Sampling: $sampling")
            val lats = coordinatesList.toLats().toApi()
            val lons = coordinatesList.toLons().toApi()

            datasource.getElevationLine(sampling = sampling, lats = lats, lons = lons)
        }.map{ payload -> payload?.toDomain() }
    }

    /**
     * Only the first converted elevation is kept, so an empty result yields null.
     */
    suspend fun read(coordinates: Coordinates): ApiResult<Float?> {
        return safeApiCall {
            datasource.getElevation(
                lats = coordinates.latitude.toRoundedString(),
                lons = coordinates.longitude.toRoundedString(),
            )
        }.map{ payload -> payload?.toDomain()?.firstOrNull() }
    }


    companion object {
        private const val TAG = "ELEVATION"
        private val log = this.getLogger()
        @EntryPoint
        @InstallIn(SingletonComponent::class)
        interface IgnElevationRepositoryEntryPoint {
            fun ignElevationRepository(): IgnElevationRepository
        }

        /**
         * Resolved when the companion is first initialized, and the !! throws if the application
         * context is not yet available.
         */
        val instance: IgnElevationRepository = EntryPointAccessors
            .fromApplication(TelvarelApplication.getAppContext()!!, IgnElevationRepositoryEntryPoint::class.java)
            .ignElevationRepository()

        @JvmStatic fun getFrom(coordinates:Coordinates, listener: ElevationListener) {
            instance.readAndListen(listener, coordinates)
        }
        /**
         * Sampling is capped at the list size: for 10 points, sampling 25 or null gives 10, while
         * sampling 4 stays 4.
         */
        @JvmStatic fun getFrom(coordinates:List<Coordinates>, sampling:Int?, listener: ElevationsListener) {
            instance.readAndListen(listener, coordinates, min(coordinates.size, sampling ?: coordinates.size))
        }
    }
}
