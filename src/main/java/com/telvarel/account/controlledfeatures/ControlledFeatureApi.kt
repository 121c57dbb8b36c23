/*
 * Maps a parsed API feature record (id, activation flag, optional licence key) onto the domain
 * ControlledFeature, copying each field unchanged.
 */
package com.telvarel.account.controlledfeatures

import com.squareup.moshi.Json

data class ControlledFeatureApi(
    @Json(name = "id") val id: String,
    @Json(name = "is_activated") val activated: Boolean,
    @Json(name = "licence_key") val licenceKey: String? = null
) {
    fun toDomain(): ControlledFeature {
        return ControlledFeature(this.id, this.activated, this.licenceKey)
    }
}
