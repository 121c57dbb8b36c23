/*
 * Looks up a street address or a cadastre parcel for a point by passing its latitude and longitude
 * to the injected datasource. Each suspending call is wrapped in the inherited safeApiCall, so
 * callers receive an ApiResult whose payload may be null.
 */
package com.telvarel.ign.data

import com.telvarel.common.domain.Coordinates
import com.ixvabex.foundations.data.ApiRepository
import com.ixvabex.foundations.data.ApiResult
import javax.inject.Inject

public class ReverseGeocodingRepository @Inject constructor(
    private val datasource: ReverseGeocodingApiDatasource
) : ApiRepository() {

    public suspend fun readAddress(
        coordinates: Coordinates
    ): ApiResult<ReverseGeocodingAddressPayload?> {
        return safeApiCall {
            datasource.readAddress(
                latitude = coordinates.latitude,
                longitude = coordinates.longitude
            )
        }
    }

    /**
     * Takes the same path as readAddress, but calls the datasource's cadastre parcel lookup
     * instead.
     */
    public suspend fun readParcel(
        coordinates: Coordinates
    ): ApiResult<ReverseGeocodingParcelPayload?> {
        return safeApiCall {
            datasource.readCadastreParcel(
                latitude = coordinates.latitude,
                longitude = coordinates.longitude
            )
        }
    }
}
