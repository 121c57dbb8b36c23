package com.telvarel.account.controlledfeatures

import com.squareup.moshi.Json

data class ControlledFeaturesAndMapsApi(
    @Json(name = "features") val features: List<ControlledFeatureApi>,
    @Json(name = "maps") val maps: List<ControlledMapApi>,
) {
    /**
     * If two entries share an id, associate keeps the last one.
     */
    fun toDomain(): ControlledFeaturesAndMaps =
        ControlledFeaturesAndMaps(
            features = this.features.associate { it.id to it.toDomain() },
            maps = this.maps.associate { it.id to it.toDomain() }
        )
}
