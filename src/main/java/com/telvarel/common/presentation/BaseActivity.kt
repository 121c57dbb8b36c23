/*
 * Base activity that ties one view model's state and action flows to its lifecycle and logs each
 * lifecycle callback. A subclass supplies viewModel and calls initStateAndActionFlows. After that,
 * states reach handleViewState only while the activity is started, and actions reach
 * handleViewAction while it is created. Both handlers only log here and are meant to be
 * overridden.
 */
package com.telvarel.common.presentation

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.telvarel.Logger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

const val LIFECYCLE_LOG = "LIFECYCLE"

abstract class BaseActivity<ViewState : BaseViewState, ViewAction : BaseViewAction> : AppCompatActivity() {
    protected val logger: Logger = Logger.getLogger(this::class.java)

    /**
     * This is read through viewModel on every access, so it always shows the current state and
     * needs viewModel to be set first.
     */
    protected val uiState: ViewState
        get() = viewModel.uiState

    protected abstract val viewModel: BaseViewModel<ViewState, ViewAction>

    override fun onCreate(savedInstanceState: Bundle?) {
        logger.debug(LIFECYCLE_LOG, "onCreate")
        super.onCreate(savedInstanceState)
    }

    /**
     * This class never calls it. Each call launches its own pair of collectors, so calling it
     * twice delivers every state and action twice.
     */
    protected fun initStateAndActionFlows() {
        launchStarted(viewModel.viewStateFlow, ::handleViewState)
        launchCreated(viewModel.viewActionFlow, ::handleViewAction)
    }

    override fun onStart() {
        logger.debug(LIFECYCLE_LOG, "onStart")
        super.onStart()
    }

    override fun onRestart() {
        logger.debug(LIFECYCLE_LOG, "onRestart")
        super.onRestart()
    }

    override fun onResume() {
        logger.debug(LIFECYCLE_LOG, "onResume")
        super.onResume()
    }

    override fun onPause() {
        logger.debug(LIFECYCLE_LOG, "onPause")
        super.onPause()
    }

    override fun onStop() {
        logger.debug(LIFECYCLE_LOG, "onStop")
        super.onStop()
    }

    override fun onDestroy() {
        logger.debug(LIFECYCLE_LOG, "onDestroy")
        super.onDestroy()
    }

    open fun handleViewAction(viewAction: ViewAction) {
        logger.debug(FRAMEWORK_LOG, "Handling view action: $viewAction")
    }

    protected fun handleCommon(
        view: View,
        viewAction: CommonAction,
    ) {
        logger.debug(FRAMEWORK_LOG, "Handling common view action: $viewAction")
        when (viewAction) {
            CommonAction.ConnectionFailure -> displayConnectionError(view)
            CommonAction.GenericFailure -> displayGenericError(view)
        }
    }

    open fun handleViewState(viewState: ViewState) {
        logger.debug(FRAMEWORK_LOG, "Handling view state: $viewState")
    }

    // Collects the flow only while the activity is at least CREATED
    private fun <T> launchCreated(
        flow: Flow<T>,
        callback: (T) -> Unit,
    ) = lifecycleScope.launch {
        logger.debug(FRAMEWORK_LOG, "Listening to flow: $flow")
        // repeatOnLifecycle suspends until the activity is destroyed and reruns the block each
        // time CREATED is reached, so this collector runs once and ends at onDestroy.
        this@BaseActivity.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
            launch {
                flow.collect { callback(it) }
            }
        }
    }

    // Collects the flow only while the activity is at least STARTED
    private fun <T> launchStarted(
        flow: Flow<T>,
        callback: (T) -> Unit,
    ) = lifecycleScope.launch {
        logger.debug(FRAMEWORK_LOG, "Listening to flow: $flow")
        // The collector is cancelled at onStop and relaunched at onStart, so emissions made while
        // stopped are missed unless the flow replays them.
        this@BaseActivity.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            launch {
                flow.collect { callback(it) }
            }
        }
    }
}
