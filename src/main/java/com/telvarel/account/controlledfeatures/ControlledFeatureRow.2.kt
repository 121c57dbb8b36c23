package com.telvarel.account.controlledfeatures

const val CONTROLLED_FEATURES_TABLE_NAME = "controlled_features"

/**
 * Rows whose type matches neither enum id are dropped. With duplicate ids of one type, associate
 * keeps the last row.
 */
fun List<ControlledFeatureRow>.toDomain(): ControlledFeaturesAndMaps =
    ControlledFeaturesAndMaps(
        features = this.filter { it.type == ControlledFeatureType.FEATURE.id }
            .associate { it.id to it.toDomain() },
        maps = this.filter { it.type == ControlledFeatureType.MAP.id }
            .associate { it.id to it.toDomain() }
    )

/**
 * Features carry no expiry, so the row always stores a null expiry date.
 */
fun ControlledFeature.toRow(): ControlledFeatureRow =
    ControlledFeatureRow(this.id, ControlledFeatureType.FEATURE.id, this.activated, expiryDate = null, licenceKey = this.licenceKey)

fun ControlledMap.toRow(): ControlledFeatureRow =
    ControlledFeatureRow(this.id, ControlledFeatureType.MAP.id, this.activated, expiryDate = this.expiryDate, licenceKey = this.licenceKey)
