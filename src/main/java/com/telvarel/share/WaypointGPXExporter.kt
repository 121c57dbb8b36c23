/*
 * Shares one waypoint as a GPX file written to the cache directory, and sends it with its optional
 * photo through the system share chooser. getGpxFrom fills the shared template before the file is
 * exposed.
 */
package com.telvarel.share

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.content.FileProvider

import java.io.File

object WaypointGPXExporter {
    fun shareWaypoint(currentActivity: Context, waypoint: WaypointToShare) {
        val baseName = "_repere.gpx"
        // The temp name is exp_, then random digits, then _repere.gpx, so repeated shares do not
        // clash.
        val fileName = File.createTempFile("exp_", baseName, currentActivity.cacheDir)
        fileName.writeText(getGpxFrom(fileName, waypoint))

        Intent().apply {
            action = Intent.ACTION_SEND_MULTIPLE
            type = "*/*"

            // Throws IllegalArgumentException unless the cache directory is a root configured for
            // this provider authority.
            val fileUri = FileProvider.getUriForFile(currentActivity, "com.telvarel", fileName)
            val list = mutableListOf<Uri>()
            list += fileUri
            // The photo URI is shared as given, after the GPX file.
            waypoint.photoUri?.let {
                list += it
            }
            val arrayList = ArrayList(list)
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayList)
        }.also { intent ->
            currentActivity.startActivity(Intent.createChooser(intent, null))
        }
        fileName.deleteOnExit()
    }

    private fun getGpxFrom(outputFile: File, waypoint: WaypointToShare) =
        gpxTemplate.format(
            "Iphigénie-Android 11.0.5 - 319",
            outputFile.name,
            getDatetimeFormatted(waypoint.date),
            formatCoordinate(waypoint.location.lat),
            formatCoordinate(waypoint.location.lon),
            getDatetimeFormatted(waypoint.date),
            waypoint.name,
            waypoint.subtitle,
            waypoint.note,
            waypoint.groupName
        )
}
