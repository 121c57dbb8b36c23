/*
 * Forwards the sheet's two outcomes to the repository in viewModelScope, each followed by an
 * analytics event, and returns the launched Job.
 */
package com.telvarel.subscriptions.whymprtrial

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telvarel.Logger
import com.telvarel.analytics.Analytics
import com.telvarel.util.getLogger
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@HiltViewModel
class WhymprOfferViewModel @Inject constructor(
    private val showWhymprOfferRepository: ShowWhymprOfferRepository,
) : ViewModel() {
    private val logger: Logger = getLogger()

    /**
     * The DataStore write is awaited before the event is logged, so a write that throws skips the
     * event.
     */
    fun setShown(): Job = viewModelScope.launch {
        showWhymprOfferRepository.setShown()
        Analytics.logEvent("Skip Whympr offer")
    }

    fun setStopShowing(): Job = viewModelScope.launch {
        logger.info(WHYMPR_OFFER_LOG, "User clicks on Open Whympr offer")
        showWhymprOfferRepository.setStopShowing()
        Analytics.logEvent("Tap on Whympr offer")
    }
}
