package com.telvarel.account.controlledfeatures

data class ControlledFeatureRow(
	val id: String,
	val type: String,
	val activated: Boolean,
	val expiryDate: String?,
	val licenceKey: String?,
) {

	/**
	 * Rows of type FEATURE drop expiryDate, since only maps carry one. Any type other than FEATURE
	 * or MAP throws.
	 */
	fun toDomain() = if (type == ControlledFeatureType.FEATURE.id) {
		ControlledFeature(id = id, isActivated = activated, licenceKey = licenceKey)
	} else if (type == ControlledFeatureType.MAP.id) {
		ControlledMap(id = id, isActivated = activated, expiryDate = expiryDate, licenceKey = licenceKey)
	} else {
		throw IllegalArgumentException("Unknown type $type")
	}

}
