package com.telvarel.pois.details

import androidx.lifecycle.viewModelScope
import com.telvarel.common.domain.Coordinates
import com.telvarel.common.presentation.BaseViewAction
import com.telvarel.common.presentation.BaseViewModel
import com.telvarel.ign.data.ReverseGeocodingRepository
import com.ixvabex.foundations.data.ApiResult
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PoiDetailsViewModel @Inject constructor(
    private val repository: ReverseGeocodingRepository
) : BaseViewModel<PoiDetailsViewState, BaseViewAction>(PoiDetailsViewState()) {

    /**
     * Failures are dropped and the state keeps its previous value, so the address section stays
     * empty.
     */
    fun loadReverseGeocodingAddress(coordinates: Coordinates): Job = viewModelScope.launch {
        val result = repository.readAddress(coordinates)

        // The state is read and written in one pass on the main thread (update stays on it), so a
        // parcel that lands meanwhile is not overwritten.
        if (result is ApiResult.Success) withContext(Dispatchers.Main) { update(uiState.copy(reverseGeocodingAddress = result.value)) }
    }

    /**
     * Runs on its own, apart from the address load; the two may finish in either order, and each
     * copies only its own field.
     */
    fun loadReverseGeocodingParcel(coordinates: Coordinates): Job = viewModelScope.launch {
        val result = repository.readParcel(coordinates)

        if (result is ApiResult.Success) withContext(Dispatchers.Main) { update(uiState.copy(reverseGeocodingCadastreParcel = result.value)) }
    }
}
