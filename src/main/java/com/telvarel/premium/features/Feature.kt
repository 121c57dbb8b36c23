/*
 * Enumerates premium features by string id, as FeatureOrMap entries.
 */
package com.telvarel.premium.features

enum class Feature(override val id: String) : FeatureOrMap {
    TOOLS("tools"),
    OFFLINE_MAPS("offline_maps")
}
