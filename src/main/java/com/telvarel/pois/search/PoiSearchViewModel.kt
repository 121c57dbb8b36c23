/*
 * Drives the place search screen. The query and sort choice are Compose state. Two snapshot flows
 * collected from init turn changes to them into searchPoi calls: query changes are debounced,
 * while sort changes rerun the search at once. searchPoi publishes Loading, results or an error
 * through update. The history calls publish Idle with the stored query strings. Both flows emit
 * their current value when collected, so at creation they call searchPoi with the empty query,
 * which it drops.
 */
package com.telvarel.pois.search

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.viewModelScope
import com.telvarel.Geo_coords
import com.telvarel.Position
import com.telvarel.lat
import com.telvarel.lon
import com.telvarel.common.domain.Coordinates
import com.telvarel.common.presentation.BaseViewAction
import com.telvarel.common.presentation.BaseViewModel
import com.telvarel.ign.data.GeocodingRepository
import com.telvarel.ign.domain.GeocodingResult
import com.telvarel.ign.domain.Place
import com.ixvabex.foundations.data.ApiResult
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch

private val LOG = "POI"

@OptIn(FlowPreview::class)
class PoiSearchViewModel @Inject constructor(
    private val geocodingRepository: GeocodingRepository,
    private val searchHistoryRepository: PoiSearchHistoryRepository
) : BaseViewModel<PoiSearchViewState, BaseViewAction>(PoiSearchViewState.Idle()) {

    /**
     * Compose state with a private setter, so snapshotFlow sees every change made through
     * updateSortOption. The default is ALPHABETICAL.
     */
    var sortOption by mutableStateOf(PoiSearchSortOption.ALPHABETICAL)
        private set

    var userInputQuery by mutableStateOf("")
        private set

    /**
     * Holds the coroutine of the latest search that passed the length check, so the next such
     * search can cancel it.
     */
    private var searchJob: Job? = null

    /**
     * Cold until collected in init. Only a query left unchanged for 500 ms reaches searchPoi. For
     * example, typing "par" and then "pari" 300 ms later searches only "pari".
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val searchResultFlow = snapshotFlow { userInputQuery }
        .debounce(500)
        .mapLatest { input ->
            searchPoi(input)
        }

    /**
     * Has no debounce, so switching the sort order reruns the current query immediately under the
     * new order.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val sortOptionFlow = snapshotFlow { sortOption }
        .mapLatest {
            searchPoi(userInputQuery)
        }


    /**
     * Each job runs in its own coroutine, so loading the history does not delay the two flow
     * collectors.
     */
    init {
        viewModelScope.launch {
            refreshHistory()
        }
        viewModelScope.launch {
            // collect() with no action only drives the flow; the work happens inside searchPoi.
            searchResultFlow.collect()
        }
        viewModelScope.launch {
            sortOptionFlow.collect()
        }
    }

    fun updateSortOption(sortOption: PoiSearchSortOption) {
        this.sortOption = sortOption
    }

    fun updateQuery(input: String) {
        userInputQuery = input
    }

    /**
     * Stores the current query with a millisecond timestamp. It does not call refreshHistory, so
     * the Idle list on screen stays as it was.
     */
    fun saveHistory() = viewModelScope.launch {
        searchHistoryRepository.insert(PoiSearch(userInputQuery, System.currentTimeMillis()))
    }

    /**
     * refreshHistory runs after delete returns, inside the same coroutine.
     */
    fun deleteHistoryItem(value: String) {
        viewModelScope.launch {
            searchHistoryRepository.delete(value)
            refreshHistory()
        }
    }

    private suspend fun refreshHistory() {
        val history = searchHistoryRepository.readAll().map { it.value }
        // Replaces whatever state is shown, results included, with Idle.
        update(PoiSearchViewState.Idle(history))
    }

    /**
     * Clearing the query makes searchResultFlow emit "", which searchPoi drops, so the Idle state
     * set here stays.
     */
    fun reset() = viewModelScope.launch {
        userInputQuery = ""
        val history = searchHistoryRepository.readAll().map { it.value }
        update(PoiSearchViewState.Idle(history))
    }


    /**
     * Each call starts its own coroutine in viewModelScope and returns its Job at once. Queries of
     * two characters or fewer are dropped without changing the state, so clearing the field leaves
     * the history view in place. Any other query cancels the search still running, so an older
     * result cannot replace the newer one.
     */
    private fun searchPoi(query: String) = viewModelScope.launch {
        // For example, "ab" (length 2) stops here and "abc" continues.
        if (query.length <= 2) {
            return@launch
        }
        searchJob?.cancel()
        // coroutineContext[Job] is the Job of the coroutine launched by this call.
        searchJob = coroutineContext[Job]
        // A query that parses as coordinates is answered directly, without geocoding
        val latLon = Geo_coords.texte_vers_lat_lon(query)
        if (latLon != null) {
            update(
                PoiSearchViewState.ResultViewState(
                    listOf(
                        GeocodingResult(
                            Place("Lat: ${latLon.lat}, Lon: ${latLon.lon}", listOf()),
                            Coordinates(latLon.lat, latLon.lon)
                        )
                    )
                )
            )
            return@launch
        }
        logger.info("POI SEARCH", "Searching for $query, $sortOption")
        // Loading is shown only on the geocoding path, not for coordinate input.
        update(PoiSearchViewState.Loading)
        val result = when (sortOption){
            PoiSearchSortOption.ALPHABETICAL -> geocodingRepository.search(query)
            PoiSearchSortOption.PROXIMITY -> {
                // PROXIMITY passes the device's gps_gsm position from the Position singleton as
                // the search origin.
                val gpsGsm = Position.getInstance().position.gps_gsm
                val coords = Coordinates(gpsGsm.latitude, gpsGsm.longitude)
                logger.info("POI SEARCH", "From current location: $coords")
                geocodingRepository.search(query, coords)
            }
        }
        logger.info("POI", "Search result: ${result}")
        // A Success with a null value shows an empty result list. ConnectionFailure becomes
        // NetworkError, and every other outcome becomes TechError.
        when(result) {
            is ApiResult.Success ->
                update(PoiSearchViewState.ResultViewState(result.value ?: emptyList()))
            is ApiResult.ConnectionFailure ->
                update(PoiSearchViewState.NetworkError)
            is ApiResult.GenericFailure -> {
                logger.error("POI SEARCH", "Error searching for $query ${result.message}")
                update(PoiSearchViewState.TechError)
            }
            else -> {
                logger.error("POI SEARCH", "Error searching for $query")
                update(PoiSearchViewState.TechError)
            }
        }
    }
}
