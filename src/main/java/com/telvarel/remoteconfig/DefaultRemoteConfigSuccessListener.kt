/*
 * No-op success callback that fetch uses when its caller passes no listener of its own.
 */
package com.telvarel.remoteconfig

object DefaultRemoteConfigSuccessListener: RemoteConfigSuccessListener {

    override fun onRemoteConfigSuccess(remoteConfig: RemoteConfig) {
    }
}
