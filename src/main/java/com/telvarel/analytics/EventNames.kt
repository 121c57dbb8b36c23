/*
 * A fixed table from group codes to readable event names. The names are free text, which
 * Analytics.logEvent would reduce to Firebase form, such as "Open new tracks" to
 * "Open_new_tracks".
 */
package com.telvarel.analytics

/**
 * The events logged when the list of a predefined group of POIs or tracks opens, by group code.
 */
object EventNames {
    /**
     * Lookups are exact and case-sensitive, so a code spelled differently, or not listed, gives
     * null.
     */
    private val names = mapOf(
        "REPERES_RECHERCHE" to "Open POI search results",
        "REPERES_VRAC" to "Open new POIs",
        "REPERES_POSITIONS" to "Open POI positions",
        "REPERES_TERRITOIRES" to "Open POI territories",
        "REPERES_IMPORT" to "Open imported POIs",
        "REPERES_ESPACE_LOISIR" to "Open leisure area POIs",
        "REPERES_CORBEILLE" to "Open POI trash",
        "REPERES_BALISE" to "Open GPS beacon POIs",
        "REPERES_DATA_AVL" to "Open avalanche data POIs",
        "TRACES_VRAC" to "Open new tracks",
        "TRACES_IMPORT" to "Open imported tracks",
        "TRACES_ESPACE_LOISIR" to "Open leisure area tracks",
        "TRACES_EL_RECHERCHE" to "Open leisure area track search",
        "TRACES_CORBEILLE" to "Open track trash"
    )

    /** The event of the group, or null for a group of the user's own. */
    @JvmStatic
    fun forName(groupCode: String): String? = names[groupCode]
}
