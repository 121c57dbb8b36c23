/*
 * Lists integer preferences with their stored keys and fallback values. IntSetting keeps the
 * default toString, so logging a constant prints its enum name. Every constant here also appears
 * in the repository's integer-as-string list, so each value is stored as decimal text.
 */
package com.telvarel.settings

enum class IntSetting(override val key: String, val default: Int) : Setting {
    INITIAL_ZOOM("res_init", 12),
    SCREEN_ROTATION("bloquer_rotation", 3),
    SCREEN_RESOLUTION("resolution_ecran", 0),
    CUSTOM_CURSOR_COLOR("couleur_reticule", 0),
    DEFAULT_COORDINATES("coords_def", 0),
    TRACK_COLOR("couleur_trace", 0),
    USER_POI_COLOR("couleur_reperes_perso", 0),
    CADASTRE_COLOR("couleur_cadastre", 0),
    LAMBERT("v_lambert", -1),
    LOCATION_DISTANCE("GPS_distance", 0),
    ALTITUDE_SENSOR("capteur_altitude", 0),
    ALTITUDE_FILTER("filtre_altitude", 1),
    LOCATION_PERIOD("GPS_periode", 0),
    GESTURE_3D("gestuelle_3D", 3),
    OPENGL_CONF("opengl_conf_num", 0),
    SORT_CRITERION("critere_ordre", 0),
    SDRAM_THRESHOLD("seuil_sdram0", 1),
}
