/*
 * Lists the boolean preferences, each pairing the key it is stored under with the value used when
 * that key is absent. Every constant implements Setting through its key. Because toString returns
 * the key, a log line that prints a constant shows the stored key and not the enum name.
 */
package com.telvarel.settings

enum class BooleanSetting(override val key: String, val default: Boolean) : Setting {
    DATA_AVALANCHE_ENABLED("DataAvlOn", true),
    CLOUD_ENABLED("cloudon", false),
    // CARTE
    CENTER_ON_CURRENT_LOCATION("curseur_centre", false),
    OPEN_ON_CURRENT_LOCATION("preval_posi", true),
    SHOW_NAUTICAL_MILES("miles", false),
    SHOW_HEADING("laser_dir", false),
    SHOW_TRACK_DIRECTION("sens_traces", false),
    UTM_ENABLED("UTM_actif", true),
    MGRS_ENABLED("MGRS_actif", false),
    COMPASS_CALIBRATION("calibration_compas", true),
    // GPS
    LOCATION_SERVICE("GPS_service", false),
    ALTITUDE_CORRECTION("altitude_correction", true),
    FILTER_GPS_LOCATIONS("GPS_filtre", true),
    GPS_AUTO_STOP("GPS_auto", true),
    GPS_ASK_BACKGROUND_LOCATION_PERMISSION("GPS_redemander_permission", true),
    BEACON_ENABLED("balise_GPS", false),
    // AFFICHAGE
    WELCOME_MESSAGE_ENABLED("message_welcome", false),
    DOCK_AUTO_COLLAPSE("escamotage_dock0", false),
    LOCK_BACKLIGHT("bloquer_retro_eclairage", false),
    // A CLASSER
    AUTO_BACKUP("auto_backup", true),
    IMPORT_FILTER("Import_filtre", true),
    PICTURE_DIR_DEFINED("repertoire_photos", false),
    IMPORT_EXPORT_DIR_DEFINED("repertoire_import_export", false),
    BACKUP_EXPORT_DIR_DEFINED("repertoire_backup_export", false),
    BACKUP_DIR_DEFINED("repertoire_backup", false),
    IGN_APPROVAL("recherche_approbation", true),
    /**
     * The semicolon ends the constant list so that the member declared below can follow it.
     */
    MIGRATION_COMPLETE_SECOND_RELEASE("migration-complete-two", false)
    ;

    /**
     * Returns the stored key, so string templates such as the repository's read logs print the key
     * and not the constant name.
     */
    override fun toString() = key
}
