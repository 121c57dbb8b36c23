package com.telvarel.account.controlledfeatures

import com.squareup.moshi.Json

data class ControlledMapApi(
    @Json(name = "id") val id: String,
    @Json(name = "is_activated") val activated: Boolean,
    @Json(name = "expiry_date") val expiryDate: String?,
    @Json(name = "licence_key") val licenceKey: String? = null
) {
    fun toDomain(): ControlledMap {
        return ControlledMap(this.id, this.activated, this.expiryDate, this.licenceKey)
    }
}
