/*
 * Names the two positions a map can take: BACKGROUND or FOREGROUND.
 */
package com.telvarel.maps.domain

enum class MapPosition {
    BACKGROUND, FOREGROUND
}
