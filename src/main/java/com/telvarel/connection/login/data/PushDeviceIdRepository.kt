/*
 * Posts the id returned by getDeviceId through the datasource, running the call inside the
 * inherited safeApiCall.
 */
package com.telvarel.connection.login.data

import com.telvarel.common.getDeviceId
import com.ixvabex.foundations.data.ApiRepository
import javax.inject.Inject

class PushDeviceIdRepository @Inject constructor(
    private val pushDeviceIdApiDatasource: PushDeviceIdApiDatasource,
) : ApiRepository() {

    suspend fun post() = safeApiCall {
        pushDeviceIdApiDatasource.post(deviceId = getDeviceId())
    }
}
