/*
 * Decides, inside a coroutine, whether the main screen should show the Whympr offer. It asks
 * ShowWhymprOfferRepository and passes the remote flag through unchanged. If the answer is yes, it
 * sends MainScreenAction.ShowWhymprOffer for the screen to handle.
 */
package com.telvarel.mainscreen

import androidx.lifecycle.viewModelScope
import com.telvarel.common.presentation.BaseViewModel
import com.telvarel.common.presentation.BaseViewState
import com.telvarel.common.presentation.NullState
import com.telvarel.subscriptions.whymprtrial.ShowWhymprOfferRepository
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * View model for the main screen
 */
class MainScreenViewModel @Inject constructor(
    private val showWhymprOfferRepository: ShowWhymprOfferRepository
) :
    BaseViewModel<BaseViewState, MainScreenAction>(NullState) {

    fun conditionallyShowWhymprOffer(showWhymprOfferRemoteParam: Boolean): Job {
        // The coroutine runs in viewModelScope, so it is cancelled when the view model is cleared.
        // Returning the Job lets a caller wait for the check or cancel it.
        return viewModelScope.launch {

            logger.info("WHYMPR_OFFER", "Checking whether to display the Whympr offer...")
            if (showWhymprOfferRepository.shouldShowOffer(showWhymprOfferRemoteParam)) {
                logger.info("WHYMPR_OFFER", "Displaying the Whympr offer...")
                send(MainScreenAction.ShowWhymprOffer)
            } else {
                // Logged at debug level, while the two lines above are logged at info level.
                logger.debug("WHYMPR_OFFER", "Not displaying the Whympr offer...")
            }
        }

    }
}
