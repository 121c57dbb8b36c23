/*
 * Enumerates purchasable map sets by string id, as FeatureOrMap entries.
 */
package com.telvarel.premium.features

enum class MapSet(override val id: String) : FeatureOrMap {
    IGN_FRANCE_MAPS("ign_france"),
    IGN_BELGIUM_MAPS("ign_belgium"),
    SWISSTOPO_MAPS("swisstopo")
}
