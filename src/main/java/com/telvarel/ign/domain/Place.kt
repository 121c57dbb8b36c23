/*
 * Label, postcodes and optional context, printed one per line.
 */
package com.telvarel.ign.domain

data class Place(
	val label: String,
	val postCodes: List<String>,
	val context: String? = null
) {
	override fun toString(): String =
		"$label\n$postCodes\n$context"
}
