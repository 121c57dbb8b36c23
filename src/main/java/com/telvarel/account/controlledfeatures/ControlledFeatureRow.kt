/*
 * Stores controlled features and controlled maps in one Room table, told apart by a type column
 * that holds the ControlledFeatureType ids. The extensions convert single domain objects to rows
 * and a whole row list back to one features-and-maps value.
 */
package com.telvarel.account.controlledfeatures

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

const val CONTROLLED_FEATURES_TABLE_NAME = "controlled_features"

@Entity(tableName = CONTROLLED_FEATURES_TABLE_NAME)
data class ControlledFeatureRow(
	@PrimaryKey val id: String,
	val type: String,
	val activated: Boolean,
	@ColumnInfo(name = "expiry_date") val expiryDate: String?,
	@ColumnInfo(name = "licence_key") val licenceKey: String?,
) {

	/**
	 * The type column picks the domain class; feature rows drop their expiry date, and any other
	 * type throws.
	 */
	fun toDomain() = if (type == ControlledFeatureType.FEATURE.id) {
		ControlledFeature(id = id, activated = activated, licenceKey = licenceKey)
	} else if (type == ControlledFeatureType.MAP.id) {
		ControlledMap(id = id, activated = activated, expiryDate = expiryDate, licenceKey = licenceKey)
	} else {
		throw IllegalArgumentException("Unknown type $type")
	}

}

/**
 * Filtering by type first skips unknown-type rows instead of throwing, and keeps the casts valid.
 * For example, rows a (feature), b (map) and c (other type) give features {a} and maps {b}. For a
 * repeated id, associate keeps the last row.
 */
fun List<ControlledFeatureRow>.toDomain(): ControlledFeaturesAndMaps =
    ControlledFeaturesAndMaps(
        features = this.filter { it.type == ControlledFeatureType.FEATURE.id }
            .associate { it.id to it.toDomain() as ControlledFeature },
        maps = this.filter { it.type == ControlledFeatureType.MAP.id }
            .associate { it.id to it.toDomain() as ControlledMap }
    )

/**
 * Feature rows always store a null expiry date.
 */
fun ControlledFeature.toRow(): ControlledFeatureRow =
    ControlledFeatureRow(this.id, ControlledFeatureType.FEATURE.id, this.activated, expiryDate = null, licenceKey = this.licenceKey)

fun ControlledMap.toRow(): ControlledFeatureRow =
    ControlledFeatureRow(this.id, ControlledFeatureType.MAP.id, this.activated, expiryDate = this.expiryDate, licenceKey = this.licenceKey)
