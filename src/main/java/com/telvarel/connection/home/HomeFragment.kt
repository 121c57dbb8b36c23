/*
 * Home screen of the connection flow, offering login, signup, a Facebook button and, when
 * connection is not mandatory, a skip button. It combines its own HomeViewModel, which decides
 * whether the novelty warning is shown, with sharedViewModel, whose mandatoryConnection flag
 * drives both the skip button's visibility and what the back button does. The back callback is
 * registered in onCreate, and the buttons are wired in onViewCreated once onCreateView has
 * inflated the binding.
 */
package com.telvarel.connection.home

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.telvarel.Logger
import com.telvarel.R
import com.telvarel.common.presentation.BaseViewAction
import com.telvarel.common.presentation.underlineText
import com.telvarel.connection.home.HomeViewState.ShowNoveltyMessage
import com.telvarel.connection.presentation.ConnectionOrigin
import com.telvarel.connection.presentation.ConnectionViewState
import com.telvarel.connection.signup.presentation.SocialConnectFragmentBaseFragment
import com.telvarel.databinding.HomeFragmentBinding
import kotlin.system.exitProcess

@Suppress("TooManyFunctions")
class HomeFragment : SocialConnectFragmentBaseFragment<HomeViewState, BaseViewAction, HomeFragmentBinding>() {

    private val logger = Logger.getLogger(HomeFragment::class.java)

    override var baseBinding: HomeFragmentBinding? = null

    override val viewModel: HomeViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts the novelty check so its state can arrive through handleState.
        viewModel.onCreate()
        skipSignupIfUserNavigatesBack()
    }

    private fun skipSignupIfUserNavigatesBack() {
        // Passing this as the lifecycle owner ties the callback to the fragment, so it is removed
        // when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // If connection is mandatory and the flow did not start from STORE, back asks
                    // before quitting the app instead of skipping.
                    if (sharedViewModel.uiState.mandatoryConnection
                        && sharedViewModel.origin != ConnectionOrigin.STORE
                    ) {
                        confirmExitApplication()
                    } else {
                        sharedViewModel.skip()
                        // The callback disables itself before re-dispatching back, so the next
                        // handler or the default handling runs instead of this callback again.
                        if (isEnabled) {
                            isEnabled = false
                            requireActivity().onBackPressed()
                        }
                    }
                }
            },
        )
    }

    private fun confirmExitApplication(): AlertDialog =
        AlertDialog.Builder(requireContext())
            .apply {
                create()
                setTitle(getString(R.string.quitterTelvarel))
                setPositiveButton(
                    getString(R.string.oui)
                ) { _, _ ->
                    logger.debug("NAVIGATION", "User confirms app exit")
                    // Ends the whole process with status 0, not just this screen.
                    exitProcess(0)
                }
                setNegativeButton(
                    getString(R.string.non)
                ) { _, _ -> }
            }
            .show()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is inflated without attaching it to container, because the returned root is
        // attached by the fragment manager.
        baseBinding = HomeFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun handleSharedState(viewState: ConnectionViewState) {
        // The skip button is hidden in the same mandatory case where back asks to quit.
        binding.homeSkipButton.isVisible = !viewState.mandatoryConnection
    }

    override fun handleState(viewState: HomeViewState) {
        super.handleState(viewState)
        // The warning is visible only for ShowNoveltyMessage, so the initial
        // DontShowNoveltyMessage state keeps it hidden.
        binding.accountNoveltyWarning.isVisible = (viewState == ShowNoveltyMessage)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        logger.info("VIEW", "Home screen")

        setupOpenLoginButton()
        setupOpenSignupButton()
        setupFacebookButton()

        setupSkipButton()
    }

    private fun setupSkipButton() {
        binding.homeSkipButton.apply {
            underlineText()
            setOnClickListener {
                // Triggers the same skip as a back press when connection is not mandatory.
                sharedViewModel.skip()
            }
        }
    }

    private fun setupOpenSignupButton() {
        binding.homeOpenSignupButton.setOnClickListener {
            navigate(HomeFragmentDirections.actionOpenSignup())
        }
    }

    private fun setupFacebookButton() {
        binding.run {
            // Hands both Facebook buttons to the setupFacebookButton defined in the base class.
            setupFacebookButton(
                homeFacebookButton,
                homeCustomFacebookButton,
            )
        }
    }

    private fun setupOpenLoginButton() {
        binding.homeOpenLoginButton.setOnClickListener {
            navigate(HomeFragmentDirections.actionOpenLogin())
        }
    }
}
