/*
 * Lists text preferences with their stored keys and fallback values. Reads go straight through the
 * repository's string path, with no encoding step. The repository masks the value of
 * BEACON_PASSWORD whenever it logs a read.
 */
package com.telvarel.settings

enum class StringSetting(override val key: String, val default: String) : Setting {
    ID_IGN_RANDO("id_ign", ""),
    CLOUD_COMMAND("commande_cloud", ""),
    DEFAULT_TERRITORY("territoire", "FXX"),
    BEACON_ID("balise_id", ""),
    /**
     * When the repository logs a read of this key, it shows "***" instead of the value.
     */
    BEACON_PASSWORD("balise_pass", ""),
    IMPORT_EXPORT_DIR_URI("repertoire_import_export_uri", ""),
    BACKUP_EXPORT_DIR_URI("repertoire_backup_export_uri", ""),
    BACKUP_DIR_URI("repertoire_backup_uri", ""),
    TELVAREL_DIR_URI("repertoire_telvarel_uri", ""),
    PICTURE_DIR_URI("repertoire_photos_uri", ""),
    TELVAREL_DATA_DIR_URI("repertoire_telvarel_data_uri", ""),
}
