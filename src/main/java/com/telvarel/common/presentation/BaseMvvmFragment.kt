/*
 * Runs two view models' flows through the fragment's view lifecycle. On each view creation it
 * routes shared states, its own states and its own actions to three overridable handlers, which
 * only log here. Every view instance gets fresh collectors that end with that view. Subclasses may
 * use handleCommon for shared error display and the navigate helpers for NavController moves.
 */
package com.telvarel.common.presentation

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBinding
import com.telvarel.Logger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * This tag is also used by BaseActivity in this package.
 */
const val FRAMEWORK_LOG = "FRAMEWORK"

/**
 * A bound fragment driven by its own view model and by one shared with its activity. States are
 * handled while the view is started, actions as long as the view exists, so the handlers may use
 * the binding.
 */
abstract class BaseMvvmFragment<
    SharedViewState : BaseViewState,
    SharedViewAction : BaseViewAction,
    ViewState : BaseViewState,
    ViewAction : BaseViewAction,
    BaseViewBinding : ViewBinding,
    > : BaseBindingFragment<BaseViewBinding>() {

    private val frameworkLogger: Logger = Logger.getLogger(this::class.java)

    protected abstract val sharedViewModel: BaseViewModel<SharedViewState, SharedViewAction>

    protected abstract val viewModel: BaseViewModel<ViewState, ViewAction>

    /**
     * The three collectors are relaunched on every view creation, so a fragment coming back from
     * the back stack gets new ones bound to the new view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        collect(sharedViewModel.viewStateFlow, Lifecycle.State.STARTED, ::handleSharedState)
        collect(viewModel.viewStateFlow, Lifecycle.State.STARTED, ::handleState)
        collect(viewModel.viewActionFlow, Lifecycle.State.CREATED, ::handleAction)
    }

    open fun handleSharedState(viewState: SharedViewState) {
        frameworkLogger.debug(FRAMEWORK_LOG, "Handling shared view state: $viewState")
    }

    open fun handleState(viewState: ViewState) {
        frameworkLogger.debug(FRAMEWORK_LOG, "Handling view state: $viewState")
    }

    open fun handleAction(viewAction: ViewAction) {
        frameworkLogger.debug(FRAMEWORK_LOG, "Handling view action: $viewAction")
    }

    protected fun handleCommon(viewAction: CommonAction) {
        frameworkLogger.debug(FRAMEWORK_LOG, "Handling common view action: $viewAction")
        when (viewAction) {
            CommonAction.ConnectionFailure -> displayConnectionError()
            CommonAction.GenericFailure -> displayGenericError()
        }
    }

    /**
     * findNavController throws if the fragment is not hosted in a NavHostFragment.
     */
    protected fun navigate(directions: NavDirections) = findNavController().navigate(directions)

    protected fun navigateBack() = findNavController().navigateUp()

    /**
     * viewLifecycleOwner throws outside the view's lifetime, so this must only run between
     * onViewCreated and onDestroyView.
     */
    private fun <T> collect(flow: Flow<T>, state: Lifecycle.State, callback: (T) -> Unit) =
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(state) {
                flow.collect { callback(it) }
            }
        }
}
