/*
 * Callback that receives the mapped RemoteConfig after a fetch succeeds.
 */
package com.telvarel.remoteconfig

interface RemoteConfigSuccessListener {
    fun onRemoteConfigSuccess(remoteConfig: RemoteConfig)
}
