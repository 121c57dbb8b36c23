package com.telvarel.mainscreen

import com.telvarel.common.presentation.BaseViewAction

/**
 * One-off actions the main screen view model sends for the view to handle.
 */
sealed interface MainScreenAction : BaseViewAction {
    /**
     * Action that shows the Whympr offer.
     */
    data object ShowWhymprOffer : MainScreenAction
}
