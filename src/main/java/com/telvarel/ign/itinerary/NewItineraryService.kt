/*
 * Fetches a pedestrian route between two points from a repository and writes it into a live track,
 * off the main thread. The public launcher starts the work in a scope owned by the service; the
 * suspend worker calls the repository, puts the track into import mode and then either feeds the
 * returned waypoints in as positions or shows a toast on the main thread. The toast covers an
 * invalid route, a 503, or any other failure. Whatever the outcome, the worker then clears import
 * mode and the computing flag, rebuilds the paths and ends the shared animation.
 */
package com.telvarel.ign.itinerary

import android.content.Context
import android.widget.Toast
import com.telvarel.Cont_trace
import com.telvarel.Geo_loc
import com.telvarel.LocationCoordinate2D
import com.telvarel.Logger
import com.telvarel.R
import com.telvarel.common.domain.Coordinates
import com.telvarel.lat
import com.telvarel.lon
import com.telvarel.util.getLogger
import com.ixvabex.foundations.data.ApiResult
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val LOG = "ITINERARY"

class NewItineraryService @Inject constructor(
    private val itineraryRepository: ItineraryRepository,
    private val applicationContext: Context
) {

    private val logger: Logger = getLogger(this)
    /**
     * Runs on Dispatchers.Default, so any UI work inside it, such as the toasts below, has to
     * switch to Dispatchers.Main first.
     */
    private val itineraryCoroutineScope = CoroutineScope(Dispatchers.Default)

    /**
     * Returns as soon as the coroutine is launched; the caller can join or cancel the returned
     * Job.
     */
    fun getPedestrianItinerarySync(currentTrack: Cont_trace, origin2D: LocationCoordinate2D, destination2D: LocationCoordinate2D): Job {
        return itineraryCoroutineScope.launch { getPedestrianItinerary(currentTrack, origin2D, destination2D) }
    }

    private suspend fun getPedestrianItinerary(currentTrack: Cont_trace, origin2D: LocationCoordinate2D, destination2D: LocationCoordinate2D) {
        // The request completes before the track is touched, so the track is left unchanged while
        // the route is being fetched.
        val response = itineraryRepository.get(origin2D.toCoordinates(), destination2D.toCoordinates())

        // The track enters import mode before the response is inspected; every outcome switches it
        // back off below.
        currentTrack.setModeImport(true)
        currentTrack.resetFiltre()

        // Only Http503 has its own message; every other result that is not a success shows the
        // no-network toast.
        when (response) {
            is ApiResult.Success -> {
                val waypoints = response.value.waypoints
                // For example, [A, A] is rejected, while a single point [A] or [A, B] is accepted.
                if (waypoints.areNotValid()) {
                    handleInvalidItinerary()
                } else {
                    handleValidItinerary(waypoints, currentTrack)
                }
            }

            is ApiResult.Http503 -> {
                withContext(Dispatchers.Main) {
                    logger.warn(LOG, response.toString())
                    Toast.makeText(
                        applicationContext,
                        applicationContext.getString(R.string.ign_server_unavailable),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            else -> {
                withContext(Dispatchers.Main) {
                    logger.warn(LOG, response.toString())
                    Toast.makeText(
                        applicationContext,
                        applicationContext.getString(R.string.no_network),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }


        // Runs after every outcome (success, invalid route, 503 or any other failure), so the
        // import mode, the computing state and the animation always stop once the request returns.
        currentTrack.setModeImport(false)
        currentTrack.setCalculItiEnCours(false)
        currentTrack.vue.construireLesPath(true)
        Cont_trace.animateur.endAnimate()
    }

    private fun handleValidItinerary(waypoints: List<Coordinates>, currentTrack: Cont_trace) {
        waypoints.forEach {
            val point = it.to2D()
            // Every imported point is stamped with the track's start date, so all points of the
            // route share one timestamp.
            val geoLoc = Geo_loc(point, 0.0, currentTrack.dateDebutAsLong)
            // This compares values with ==, not positions, so an earlier waypoint equal to the
            // last one also gets accuracy 0.
            if (it == waypoints.last()) {
                geoLoc.gps_gsm.accuracy = 0f
            }
            geoLoc.setCap_calc(-1f)
            currentTrack.setPosition(geoLoc)
        }
        // The filter keeps a point once the next one comes: the route's end, last, is saved as the importers do.
        currentTrack.enregistrerLeDernierPoint()
        currentTrack.setDernierEditPointCour()
        currentTrack.espacerLesCaillouxVisibles()
    }

    private suspend fun handleInvalidItinerary() {
        withContext(Dispatchers.Main) {
            Toast.makeText(
                applicationContext,
                applicationContext.getString(R.string.itinerary_invalid),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}

// A route made of exactly two identical points is treated as invalid
private fun List<Coordinates>.areNotValid(): Boolean = size == 2 && first() == last()

/**
 * Both converters copy latitude and longitude across unchanged: this one builds the request's
 * endpoints, and the one below turns each returned waypoint back into a track point.
 */
private fun LocationCoordinate2D.toCoordinates(): Coordinates {
    return Coordinates(lat, lon)
}

private fun Coordinates.to2D(): LocationCoordinate2D {
    return LocationCoordinate2D(latitude, longitude)
}
