package com.telvarel.connection.home

import com.telvarel.common.presentation.BaseViewState

/**
 * View state of the Home page
 */
sealed interface HomeViewState : BaseViewState {
    /**
     * The novelty message is either shown or not; there is no third state.
     */
    data object ShowNoveltyMessage : HomeViewState
    data object DontShowNoveltyMessage : HomeViewState
}
