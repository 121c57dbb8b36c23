/*
 * Holds a screen's view state in a StateFlow seeded with the constructor's initial state, and
 * carries one-off view actions through a SharedFlow. Subclasses call update, sendAction or the
 * fire-and-forget send, which launches sendAction in viewModelScope; both paths log and emit on
 * the main dispatcher.
 */
package com.telvarel.common.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telvarel.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseViewModel<ViewState : BaseViewState, ViewAction : BaseViewAction>(
    initialViewState: ViewState
) : ViewModel() {

    val logger: Logger = Logger.getLogger(javaClass)

    /**
     * With no replay and no buffer, emit suspends until every current collector takes the action,
     * and an action sent while nobody collects is lost.
     */
    private val uiActionMutableFlow = MutableSharedFlow<ViewAction>()

    private val viewStateMutableFlow = MutableStateFlow(initialViewState)
    val viewStateFlow: StateFlow<ViewState> = viewStateMutableFlow

    val viewActionFlow: SharedFlow<ViewAction>
        get() = uiActionMutableFlow

    suspend fun sendAction(viewAction: ViewAction) {
        withContext(Dispatchers.Main) {
            logger.debug("FRAMEWORK", "Sending view action: $viewAction")
            uiActionMutableFlow.emit(viewAction)
        }
    }

    fun send(uiAction: ViewAction): Job = viewModelScope.launch {
        sendAction(uiAction)
    }

    val uiState: ViewState
        get() = viewStateFlow.value

    suspend fun update(viewState: ViewState) {
        withContext(Dispatchers.Main) {
            logger.debug("FRAMEWORK", "Update view state: $viewState")
            // StateFlow conflates equal values, so an unchanged state reaches no collector.
            viewStateMutableFlow.emit(viewState)
        }
    }
}
