/*
 * Declares one top-level string constant, TILE_LOG, in the tiles package.
 */
package com.telvarel.maps.tiles

const val TILE_LOG = "TILES"
