/*
 * Decides once, when the screen is created, whether the home screen shows the novelty warning, by
 * comparing getNow() with a fixed cutoff and pushing the matching state through update.
 */
package com.telvarel.connection.home

import androidx.lifecycle.viewModelScope
import com.telvarel.common.domain.getNow
import com.telvarel.common.presentation.BaseViewAction
import com.telvarel.common.presentation.BaseViewModel
import com.telvarel.connection.home.HomeViewState.DontShowNoveltyMessage
import com.telvarel.connection.home.HomeViewState.ShowNoveltyMessage
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class HomeViewModel : BaseViewModel<HomeViewState, BaseViewAction>(DontShowNoveltyMessage) {

    internal fun onCreate() =
        handleNoveltyMessage()

    private fun handleNoveltyMessage(): Job =
        viewModelScope.launch {
            update(
                if (getNow() < JUNE_5_2024_IN_MILLIS) {
                    ShowNoveltyMessage
                } else {
                    DontShowNoveltyMessage
                }
            )
        }

    companion object {
        // The novelty message is shown only before this date
        private const val JUNE_5_2024_IN_MILLIS = 1717579228L * 1000
    }
}
