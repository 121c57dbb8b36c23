/*
 * Shows a form for editing the user's first name, last name and email, backed by
 * AccountUpdateViewModel. On creation it starts the state and action flows, inflates the layout,
 * sets up the toolbar, asks the view model for the current info and wires the update button. View
 * states fill the form fields, while view actions show an error, a success message or the shared
 * common handling. The update button validates the input locally and calls the view model only
 * when it passes.
 */
package com.telvarel.account.presentation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.telvarel.R
import com.telvarel.common.presentation.displayError
import com.telvarel.common.presentation.displaySuccess
import com.telvarel.connection.presentation.bindHelperText
import com.telvarel.databinding.AccountUpdateActivityBinding
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class AccountUpdateActivity: Hilt_AccountUpdateActivity<AccountUpdateViewState, AccountUpdateViewAction>() {

    companion object {
        /**
         * Builds an explicit intent for this screen from the given context and starts it at once;
         * no extras are passed.
         */
        fun open(context: Context) = context.startActivity(Intent(context, AccountUpdateActivity::class.java))
    }

    /**
     * Assigned in onCreate right after inflation; every view access in this class goes through it.
     */
    private lateinit var binding: AccountUpdateActivityBinding

    override val viewModel by viewModels<AccountUpdateViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initStateAndActionFlows()

        binding = AccountUpdateActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupActionBar()
        viewModel.getInfo()

        setupUpdateButton()
    }

    override fun onStart() {
        super.onStart()
        logger.info("VIEW", "Account update screen")
    }

    private fun setupUpdateButton() {
        binding.accountUpdateButton.setOnClickListener {
            // Retrieving user inputs
            val input = UpdateUserInput(
                firstName = binding.accountUpdateFirstNameEditText.text.toString(),
                lastName = binding.accountUpdateLastNameEditText.text.toString(),
                email = binding.accountUpdateEmailEditText.text.toString(),
            )
            // Errors are bound for all three fields before the validity check, so each invalid
            // field shows its message at once instead of stopping at the first failure.
            bindValidationErrors(input)
            val valid = input.isValid()
            // If everything is ok, we do the update
            if (valid) {
                viewModel.update(input)
            }
        }
    }

    private fun bindValidationErrors(userInput: UpdateUserInput) {
        // Validate and bind first name
        bindHelperText(binding.accountUpdateFirstNameTextInputLayout, userInput.validateFirstName())
        // Validate and bind last name
        bindHelperText(binding.accountUpdateLastNameTextInputLayout, userInput.validateLastName())
        // Validate and bind email
        bindHelperText(binding.accountUpdateEmailTextInputLayout, userInput.validateEmail())
    }

    private fun setupActionBar() {
        setSupportActionBar(binding.accountUpdateToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.account_update_title)
        // The toolbar's up arrow goes back the same way as the system back button.
        binding.accountUpdateToolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    override fun handleViewState(viewState: AccountUpdateViewState) {
        super.handleViewState(viewState)
        when (viewState) {
            is AccountUpdateViewState.LoggedInUserViewState -> {
                // Overwrites anything already typed in the three fields with the profile's values.
                binding.accountUpdateFirstNameEditText.setText(viewState.profile.firstName)
                binding.accountUpdateLastNameEditText.setText(viewState.profile.lastName)
                binding.accountUpdateEmailEditText.setText(viewState.profile.email)
            }
            else -> {

            }
        }
    }

    override fun handleViewAction(viewAction: AccountUpdateViewAction) {
        super.handleViewAction(viewAction)
        when (viewAction) {
            is AccountUpdateViewAction.Common -> handleCommon(binding.root, viewAction.action)
            // Reuses the signup screen's message for an email that is already taken.
            AccountUpdateViewAction.EmailAlreadyExists -> displayError(binding.root, R.string.signup_error_existing_email)
            // Leaving the screen is passed to displaySuccess as its callback.
            AccountUpdateViewAction.Success -> displaySuccess(binding.root, R.string.account_update_success) {
                // Success!
                onBackPressed()
            }
            else -> {

            }
        }
    }

}
