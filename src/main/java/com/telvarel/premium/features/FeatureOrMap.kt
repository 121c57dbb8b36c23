/*
 * Contract shared by Feature and MapSet; their enum constants supply name.
 */
package com.telvarel.premium.features

sealed interface FeatureOrMap {
    val name: String
    val id: String
}
