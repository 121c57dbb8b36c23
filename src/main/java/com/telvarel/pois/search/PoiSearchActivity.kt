package com.telvarel.pois.search

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.telvarel.Geo_coords
import com.telvarel.TelvarelActivity
import com.telvarel.LocationCoordinate2D
import com.telvarel.Logger
import com.telvarel.ModeleCartes
import com.telvarel.Rep_persist
import com.telvarel.Rep_rech
import com.telvarel.Reticule
import com.telvarel.ign.domain.GeocodingResult
import dagger.hilt.android.AndroidEntryPoint

/**
 * Activity to search a poi on the map
 */
@AndroidEntryPoint
class PoiSearchActivity : Hilt_PoiSearchActivity() {

    /**
     * Logger tagged with this class for the start failure below.
     */
    private val logger = Logger.getLogger(PoiSearchActivity::class.java)

    private val viewModel: PoiSearchViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            PoiSearchScreen(
                viewModel = viewModel,
                initialValue = viewModel.userInputQuery,
                onResultClick = ::showMapCenteredOn,
                onBackClick = ::onBackPressed,
            )
        }
    }

    /**
     * Saves the current query to history before leaving, then adds a search marker, recentres the
     * map and returns to the main activity.
     */
    private fun showMapCenteredOn(resultItem: GeocodingResult) {
        viewModel.saveHistory()

        // Add a marker to the map
        ModeleCartes.getInstance().coucheTrace.mag_reperes_traces.ajout_repere(
            Rep_rech(
                Geo_coords(
                    LocationCoordinate2D(
                        resultItem.coordinates.latitude,
                        resultItem.coordinates.longitude,
                    ),
                ),
                resultItem.place.label,
                resultItem.place.postCodes.firstOrNull(),
                "REPERES_RECHERCHE",
                false,
            ) as Rep_persist,
        )

        // Center the map on the location
        ModeleCartes.getInstance().setHotStart(
            Geo_coords(
                LocationCoordinate2D(
                    resultItem.coordinates.latitude,
                    resultItem.coordinates.longitude,
                ),
            ),
            true,
        )
        // Called after the hot start is set, so the map is centred on the result when the main
        // activity resumes.
        Reticule.getInstance().setEstSorti()

        // Start the Main activity
        val intent = Intent(this, TelvarelActivity::class.java).apply {
            // Reuses the main activity already on the back stack and closes the activities above
            // it, including this one, instead of stacking a new map.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // A failed start is only logged; the marker and hot start are already set by then.
        try {
            startActivity(intent)
        } catch (e: Exception) {
            logger.error("POI SEARCH","Cannot center the map on the selected result : $e")
        }
    }
}
