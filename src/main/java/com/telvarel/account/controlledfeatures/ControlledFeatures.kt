/*
 * Builds a debug text that lists every controlled feature and then every controlled map, one
 * indented line each.
 */
package com.telvarel.account.controlledfeatures

fun ControlledFeaturesAndMaps.toDebugString(): String {
    var s: String = "Controlled features:\n"
    features.values.forEach {
        s += " $it\n"
    }
    // A blank line separates the features section from the maps section.
    s = "$s\nControlled maps:\n"
    maps.values.forEach {
        s += " $it\n"
    }
    return s
}
