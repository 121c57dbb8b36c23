/*
 * Runs the login screen: it reads the email and password fields on each login click, updates
 * per-field helper text, and asks LoginViewModel to log in only when both fields pass validation.
 * Results come back through handleState and handleAction. A Processing state disables the login,
 * signup and custom Facebook buttons and shows progress on the login button, and any other state
 * undoes that. Outcomes that count as success close the flow through the activity-scoped
 * ConnectionViewModel, while failures show an error and keep the screen open.
 */
package com.telvarel.connection.login.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.telvarel.Logger
import com.telvarel.R
import com.telvarel.common.presentation.displayError
import com.telvarel.common.presentation.displaySuccess
import com.telvarel.common.presentation.displayWarning
import com.telvarel.common.presentation.buttons.hideProgress
import com.telvarel.common.presentation.buttons.showProgress
import com.telvarel.common.presentation.underlineText
import com.telvarel.connection.login.resetpassword.ResetPasswordBottomSheet
import com.telvarel.connection.presentation.ConnectionViewModel
import com.telvarel.connection.presentation.bindHelperText
import com.telvarel.databinding.LoginFragmentBinding
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class LoginFragment :
    Hilt_LoginFragment<
        LoginViewState,
        LoginViewAction,
        LoginFragmentBinding,
        >() {

    /**
     * Assigned in onCreateView, which runs before onViewCreated calls the setup methods that read
     * binding.
     */
    override var baseBinding: LoginFragmentBinding? = null

    /**
     * activityViewModels scopes this instance to the host activity, so close() acts on the
     * activity-level connection flow rather than on something owned by this fragment.
     */
    override val sharedViewModel: ConnectionViewModel by activityViewModels()

    /**
     * viewModels scopes LoginViewModel to this fragment alone.
     */
    override val viewModel: LoginViewModel by viewModels()

    private val logger = Logger.getLogger(LoginFragment::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment framework adds the returned view to the
        // container itself.
        baseBinding = LoginFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        logger.info("VIEW", "Login screen")

        setupLoginButton()
        setupFacebookButton()
        setupOpenSignupButton()
        setupOpenResetPasswordButton()
        setupBackButton()
    }

    private fun setupBackButton() {
        binding.loginBackButton.setOnClickListener {
            navigateBack()
        }
    }

    private fun setupLoginButton() {
        // The input is rebuilt from the fields on every click, so validation always sees the
        // current text; for example, a valid email with an empty password gets a Missing helper on
        // the password field and no login call.
        binding.loginButton.setOnClickListener {
            val loginInput = LoginUserInput(
                email = binding.loginEmailEditText.text.toString(),
                password = binding.loginPasswordEditText.text.toString()
            )
            // Helper text is bound before the validity check, so every attempt refreshes both
            // fields' messages even when no login is sent.
            bindValidationErrors(loginInput)
            // isValid runs both validators again, so this gate agrees with the helper text just
            // shown.
            if (loginInput.isValid()) { viewModel.login(loginInput) }
        }
    }

    private fun setupFacebookButton() {
        binding.run {
            setupFacebookButton(
                facebookButton = loginFacebookButton,
                customButton = loginCustomFacebookButton,
            )
        }
    }

    private fun bindValidationErrors(signupInput: LoginUserInput) {
        binding.run {
            bindHelperText(loginEmailTextInputLayout, signupInput.validateEmail())
            bindHelperText(loginPasswordTextInputLayout, signupInput.validatePassword())
        }
    }

    private fun setupOpenSignupButton() {
        binding.loginSignupButton.apply {
            underlineText()
            setOnClickListener {
                val action = LoginFragmentDirections.actionOpenSignup()
                navigate(action)
            }
        }
    }

    private fun setupOpenResetPasswordButton() {
        binding.openResetPasswordBackButton.apply {
            underlineText()
            setOnClickListener {
                // The sheet is shown on the activity's fragment manager.
                ResetPasswordBottomSheet.show(supportFragmentManager = requireActivity().supportFragmentManager)
            }
        }
    }

    override fun handleState(viewState: LoginViewState) {
        binding.run {
            // Only these three buttons are disabled, so back and reset-password stay usable while
            // a login is in flight.
            if (viewState is LoginViewState.Processing) {
                loginButton.isEnabled = false
                loginCustomFacebookButton.isEnabled = false
                loginSignupButton.isEnabled = false
                loginButton.showProgress()
            } else {
                // Any state other than Processing re-enables the buttons and removes the progress
                // indicator.
                loginButton.hideProgress()
                loginButton.isEnabled = true
                loginSignupButton.isEnabled = true
                loginCustomFacebookButton.isEnabled = true
            }
        }
    }

    override fun handleAction(viewAction: LoginViewAction) {
        when (viewAction) {

            // A plain success closes the flow at once, with no message.
            LoginViewAction.Success -> {
                sharedViewModel.close()
            }
            LoginViewAction.SuccessWithSubscriptionRecovery -> {
                // The connection flow closes only from the dialog callback, so the recovery
                // message shows (on up to six lines) before the screen goes away.
                displaySuccess(messageId = R.string.login_success_with_subscription_recovery, okButton = true, maxLines = 6) {
                    sharedViewModel.close()
                }
            }

            // As with subscription recovery, the flow closes only after the user confirms the
            // warning.
            LoginViewAction.IgnRandoIdCollision -> {
                displayWarning(messageId = R.string.login_warning_ignrando_id_collision, okButton = true) {
                    sharedViewModel.close()
                }
            }

            LoginViewAction.TooManyConnectedDevices -> {
                // Failures show an error with no callback, so the screen stays open for another
                // attempt.
                displayError(messageId = R.string.login_error_too_many_connected_devices)
            }

            LoginViewAction.UnknownEmailOrPassword -> {
                displayError(messageId = R.string.login_error_unknown_user)
            }

            is LoginViewAction.Common -> handleCommon(viewAction.action)
        }
    }
}
