/*
 * Runs the datasource search inside safeApiCall and maps the payload to domain results, so a null
 * payload stays null. Coordinates are optional: when given, they go to the datasource with the
 * query.
 */
package com.telvarel.ign.data

import com.telvarel.common.domain.Coordinates
import com.telvarel.ign.domain.GeocodingResult
import com.ixvabex.foundations.data.ApiRepository
import com.ixvabex.foundations.data.ApiResult
import javax.inject.Inject

class GeocodingRepository @Inject constructor(private val datasource: GeocodingApiDatasource):ApiRepository() {

    suspend fun search(aQuery : String, proximitySearchCoordinates: Coordinates? = null ): ApiResult<List<GeocodingResult>?> =
            safeApiCall {
                // Both latitude and longitude are passed, never just one; without coordinates only
                // the query is sent.
                if (proximitySearchCoordinates != null)
                    datasource.search(lat = proximitySearchCoordinates.latitude, lon = proximitySearchCoordinates.longitude, query = aQuery)
                else
                    datasource.search(query = aQuery)
            }.map { it?.toDomain() }

}
