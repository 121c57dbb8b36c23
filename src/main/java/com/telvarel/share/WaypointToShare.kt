/*
 * Carries one waypoint's fields for GPX export, plus an optional photo.
 */
package com.telvarel.share

import android.net.Uri

data class WaypointToShare(
    val name: String,
    val date: Long,
    val groupName: String,
    val subtitle: String,
    val location: Location,
    val note: String,
    val photoUri: Uri?
)
