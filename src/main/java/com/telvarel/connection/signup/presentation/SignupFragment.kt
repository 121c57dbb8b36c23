/*
 * Runs the signup screen: it reads the name, email, password and newsletter opt-in fields,
 * validates them locally, and passes only valid input to the view model. The view model answers
 * through two channels. State toggles the buttons between busy and idle, and one-shot actions show
 * success or error messages. Both success messages call the shared view model's signupSucceeds
 * from their callback. Inflation in onCreateView must happen before onViewCreated wires the
 * listeners, because every setup step reads the binding.
 */
package com.telvarel.connection.signup.presentation

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.telvarel.Logger
import com.telvarel.R
import com.telvarel.account.presentation.SignupUserInput
import com.telvarel.account.presentation.isValid
import com.telvarel.account.presentation.validateEmail
import com.telvarel.account.presentation.validateFirstName
import com.telvarel.account.presentation.validateLastName
import com.telvarel.account.presentation.validatePassword
import com.telvarel.common.presentation.displayError
import com.telvarel.common.presentation.displaySuccess
import com.telvarel.common.presentation.underlineText
import com.telvarel.common.presentation.buttons.hideProgress
import com.telvarel.common.presentation.buttons.showProgress
import com.telvarel.connection.presentation.bindHelperText
import com.telvarel.databinding.SignupFragmentBinding
import com.telvarel.remoteconfig.RemoteConfigHandler
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class SignupFragment :
    Hilt_SignupFragment<SignupViewState, SignupViewAction, SignupFragmentBinding>() {

    /**
     * This is filled in onCreateView, and every helper below reads the binding, so they are only
     * called from onViewCreated, after inflation.
     */
    override var baseBinding: SignupFragmentBinding? = null

    @Inject
    lateinit var remoteConfigHandler: RemoteConfigHandler

    private val logger = Logger.getLogger(SignupFragment::class.java)

    override val viewModel: SignupViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework attaches the returned root view
        // itself.
        baseBinding = SignupFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logger.info("VIEW", "Signup screen")
        setupSignupButton()
        setupInputFields()
        setupOpenLoginButton()
        setupTermsAndConditions()
        setupBackButton()
    }

    /**
     * Processing is the only state that counts as busy, and every other state restores the
     * buttons.
     */
    override fun handleState(viewState: SignupViewState) {
        if (viewState == SignupViewState.Processing) {
            binding.signupButton.showProgress()
            // Both buttons are disabled while a request runs, so a second signup cannot be sent
            // and the user cannot leave for login mid-request.
            binding.signupButton.isEnabled = false
            binding.signupLoginButton.isEnabled = false
        } else {
            binding.signupButton.hideProgress()
            binding.signupButton.isEnabled = true
            binding.signupLoginButton.isEnabled = true
        }
    }

    /**
     * The when covers the sealed SignupViewAction type exhaustively, so adding a subtype there
     * forces a new branch here.
     */
    override fun handleAction(viewAction: SignupViewAction) {
        when (viewAction) {
            SignupViewAction.Success ->
                displaySuccess(binding.root, R.string.signup_success) {
                    sharedViewModel.signupSucceeds()
                }

            // The recovery case uses its own message and passes extra display arguments, but its
            // callback is the same as plain success.
            SignupViewAction.SuccessWithSubscriptionRecovery ->
                displaySuccess(
                    binding.root,
                    R.string.signup_success_with_subscription_recovery,
                    true,
                    6,
                ) {
                    sharedViewModel.signupSucceeds()
                }

            // The error branches pass no callback, so the user stays on this screen with the
            // fields intact and can correct them.
            SignupViewAction.EmailAlreadyExists ->
                displayError(binding.root, R.string.signup_error_existing_email, true)

            SignupViewAction.AccountAlreadyExists ->
                displayError(binding.root, R.string.signup_error_existing_account, true)

            is SignupViewAction.Common -> handleCommon(viewAction.action)
        }
    }

    private fun setupBackButton() {
        binding.signupBackButton.setOnClickListener {
            navigateBack()
        }
    }

    private fun setupTermsAndConditions() {
        // Without LinkMovementMethod, link spans in this text would be drawn but would not respond
        // to taps.
        binding.signupTermsAndConditionsTextView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun setupOpenLoginButton() {
        binding.signupLoginButton.underlineText()
        binding.signupLoginButton.setOnClickListener {
            navigate(SignupFragmentDirections.actionOpenLogin())
        }
    }

    private fun setupInputFields() {
        setListener(binding.firstNameTextInputLayout, binding.firstNameEditText)
        setListener(binding.lastNameTextInputLayout, binding.lastNameEditText)
        setListener(binding.emailTextInputLayout, binding.emailEditText)
        setListener(binding.passwordTextInputLayout, binding.passwordEditText)
    }

    private fun setupSignupButton() {
        binding.signupButton.setOnClickListener {
            bindSignup()
        }
    }

    /**
     * Each tap captures the current field values once, so the validation and the request both see
     * the same snapshot.
     */
    private fun bindSignup() {
        val signupInput = with(binding) {
            SignupUserInput(
                firstName = firstNameEditText.text.toString(),
                lastName = lastNameEditText.text.toString(),
                email = emailEditText.text.toString(),
                password = passwordEditText.text.toString(),
                newsletterOptin = signupOptinCheckBox.isChecked,
            )
        }
        // Errors are bound on every tap before the validity check, so each field's helper text
        // reflects this attempt even when all fields pass.
        bindValidationErrors(signupInput)

        // Invalid input sends no request, and the helper texts bound above are then the only
        // feedback.
        if (signupInput.isValid()) {
            viewModel.signup(signupInput)
        }
    }

    private fun bindValidationErrors(signupInput: SignupUserInput) {
        with(binding) {
            bindHelperText(firstNameTextInputLayout, signupInput.validateFirstName())
            bindHelperText(lastNameTextInputLayout, signupInput.validateLastName())
            bindHelperText(emailTextInputLayout, signupInput.validateEmail())
            bindHelperText(passwordTextInputLayout, signupInput.validatePassword())
        }
    }
}
