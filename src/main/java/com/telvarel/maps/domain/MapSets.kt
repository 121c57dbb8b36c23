package com.telvarel.maps.domain

object MapSets {

    const val CATALUNYA_ICC = "ICC"
    const val GERMANY_BKG = "BKG_DE"
    const val NORWAY_KARTVERKET = "KV_NO"
    const val SPAIN_IGN = "IGN_ES"
    const val BELGIUM_IGN = "IGN_BE"
    /**
     * Values are map set identifiers matched against pyramid ids.
     */
    const val SWISS_TOPO = "Swiss"


    /**
     * The pyramids for which a paid subscription is needed
     */
    @JvmField
    val PAID_MAP_IDS = listOf(
        CATALUNYA_ICC, GERMANY_BKG, NORWAY_KARTVERKET, SPAIN_IGN, SWISS_TOPO
    )
}
