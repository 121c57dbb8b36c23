/*
 * The click handler trims and validates the typed e-mail, and only a Valid result starts a request
 * to ResetPasswordRepository. While the request runs the button is disabled and shows progress.
 * Success swaps the form for a confirmation; a connection failure or any other result shows an
 * error and leaves the form in place.
 */
package com.telvarel.connection.login.resetpassword

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.telvarel.Logger
import com.telvarel.account.domain.validateEmail
import com.telvarel.common.presentation.buttons.hideProgress
import com.telvarel.common.presentation.buttons.showProgress
import com.telvarel.common.presentation.displayConnectionError
import com.telvarel.common.presentation.displayGenericError
import com.telvarel.connection.presentation.ValidationResult
import com.telvarel.connection.presentation.bindHelperText
import com.telvarel.databinding.ResetPasswordFragmentBinding
import com.ixvabex.foundations.data.ApiResult
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Asks for the account's e-mail and has the backend send a password reset link to it.
 */
@AndroidEntryPoint
class ResetPasswordBottomSheet : Hilt_ResetPasswordBottomSheet() {

    companion object {
        private const val TAG = "ResetPasswordBottomSheet"

        private val logger = Logger.getLogger(ResetPasswordBottomSheet::class.java)

        /**
         * Each call creates and shows a new sheet. Nothing checks for one already shown under TAG,
         * so two calls show two sheets.
         */
        @JvmStatic
        fun show(supportFragmentManager: FragmentManager) {
            logger.info("VIEW", "Reset password dialog")
            ResetPasswordBottomSheet().show(supportFragmentManager, TAG)
        }
    }

    /**
     * Filled by the Hilt base class during onAttach, so it is set before onViewCreated can use it.
     */
    @Inject
    lateinit var resetPasswordRepository: ResetPasswordRepository

    override var baseBinding: ResetPasswordFragmentBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        baseBinding = ResetPasswordFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts hidden, and a rebuilt view starts from this state again.
        binding.resetPasswordConfirmationTextView.isGone = true
        binding.resetPasswordBackButton.setOnClickListener { dismiss() }
        binding.resetPasswordButton.setOnClickListener {
            val email = binding.resetPasswordEditText.text.toString().trim()
            val validation = email.validateEmail()
            // The result is bound to the layout before the check, so an invalid address shows its
            // message and sends nothing.
            bindHelperText(binding.resetPasswordTextInputLayout, validation)
            if (validation == ValidationResult.Valid) resetPassword(email)
        }
    }

    /**
     * Launched on the view's lifecycle scope, which is cancelled when the view is destroyed. A
     * dismissed sheet therefore stops waiting and never touches its binding afterwards.
     */
    private fun resetPassword(email: String) = viewLifecycleOwner.lifecycleScope.launch {
        logger.info("ACCOUNT", "Password reset requested for $email")
        // Disabled during the request so repeated taps cannot send a second one; it is re-enabled
        // whatever the outcome.
        binding.resetPasswordButton.isEnabled = false
        binding.resetPasswordButton.showProgress()
        val result = resetPasswordRepository.resetPassword(email)
        binding.resetPasswordButton.hideProgress()
        binding.resetPasswordButton.isEnabled = true
        when (result) {
            is ApiResult.Success -> {
                // The form gives way to the message telling the user to check the mailbox.
                binding.resetPasswordTextInputLayout.isGone = true
                binding.resetPasswordButton.isGone = true
                binding.resetPasswordConfirmationTextView.isVisible = true
            }
            is ApiResult.ConnectionFailure -> displayConnectionError(binding.root)
            else -> {
                logger.warn("ACCOUNT", "Password reset failed: $result")
                displayGenericError(binding.root)
            }
        }
    }
}
