/*
 * Lists the two kinds of controlled item, each with a lowercase string id.
 */
package com.telvarel.account.controlledfeatures

enum class ControlledFeatureType(val id: String) {
    FEATURE("feature"),
    MAP("map"),
}
