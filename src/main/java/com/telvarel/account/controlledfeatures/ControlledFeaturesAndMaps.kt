/*
 * Holds a user's controlled features and maps, keyed by id, and answers activation and expiry
 * queries; an id with no entry counts as not activated.
 */
package com.telvarel.account.controlledfeatures

import com.telvarel.premium.features.Feature
import com.telvarel.premium.features.FeatureOrMap
import com.telvarel.premium.features.MapSet

data class ControlledFeaturesAndMaps(
    val features: Map<String, ControlledFeature>,
    val maps: Map<String, ControlledMap>,
) {
    /**
     * True if any feature or map is activated; false when both collections are empty.
     */
    fun userHasAtLeastOneProduct(): Boolean {
        return features.values.any { it.activated } || maps.values.any { it.activated }
    }

    fun isActivated(feature: FeatureOrMap): Boolean {
        return when (feature) {
            is Feature -> features[feature.id]?.activated ?: false
            is MapSet -> maps[feature.id]?.activated ?: false
        }
    }

    /**
     * An unknown licence code, a missing map entry or a null expiry date all give an empty string.
     */
    fun getExpirationDate(licenceCode: String): String {
        when (licenceCode) {
            "com.telvarel.abo_r.opt.ngibe.an" -> {
                return maps[MapSet.IGN_BELGIUM_MAPS.id]?.expiryDate.orEmpty()
            }

            "com.telvarel.abo_r.licence.tz", "com.telvarel.abo_r.licence.crt.tz" -> {
                return maps[MapSet.IGN_FRANCE_MAPS.id]?.expiryDate.orEmpty()
            }

            else -> return ""
        }
    }
}
