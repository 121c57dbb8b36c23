/*
 * These are the states of the search screen. Idle carries stored query strings for the history
 * list, and ResultViewState carries geocoding matches. Both lists default to empty.
 */
package com.telvarel.pois.search

import com.telvarel.common.presentation.BaseViewState
import com.telvarel.ign.domain.GeocodingResult

sealed class PoiSearchViewState : BaseViewState {
    data class Idle(val searchHistory: List<String> = emptyList()) : PoiSearchViewState()
    data object Loading : PoiSearchViewState()
    data object NetworkError : PoiSearchViewState()
    data object TechError : PoiSearchViewState()
    data class ResultViewState(val result: List<GeocodingResult> = emptyList()) : PoiSearchViewState()
}
