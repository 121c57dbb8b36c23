package com.telvarel.maps.domain

/**
 * The id string identifies the layer in requests to the Telvarel server.
 */
enum class TelvarelServerLayedId(val id: String) {
    IGN_CLASSIQUE_PARAM("classiques"),
    IGN_SCAN25_PARAM("scan25k")
}
