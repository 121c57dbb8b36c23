/*
 * Enumerates the tile matrix sets, each paired with its ignId identifier string.
 */
package com.telvarel.ign.data

public enum class TileMatrixSet(public val ignId: String) {
    PM("PM"),

    WGS84G("WGS84G"),
}
