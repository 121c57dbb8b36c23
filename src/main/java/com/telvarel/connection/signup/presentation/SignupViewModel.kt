/*
 * Runs a signup request in the view model's coroutine scope and turns the use case's result into a
 * one-off view action, holding the state at Processing while the request runs. signup sets
 * Processing, suspends on signupUseCase, logs the outcome with the user's email, sends the
 * matching action, then sets Idle again. Connection and generic failures are wrapped in shared
 * common actions, while the other four results get signup-specific actions.
 */
package com.telvarel.connection.signup.presentation

import androidx.lifecycle.viewModelScope
import com.telvarel.account.presentation.SignupUserInput
import com.telvarel.common.presentation.BaseViewModel
import com.telvarel.common.presentation.CommonAction
import com.telvarel.connection.signup.domain.SignupResult
import com.telvarel.connection.signup.domain.SignupUseCase
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SignupViewModel @Inject constructor(
    private val signupUseCase: SignupUseCase
) : BaseViewModel<SignupViewState, SignupViewAction>(
    SignupViewState.Idle
) {
    /**
     * Returns the launched Job, so a caller can join or cancel the request.
     */
    fun signup(userInput: SignupUserInput): Job = viewModelScope.launch {
        update(SignupViewState.Processing)

        // Each result maps to exactly one action. The two success kinds stay separate so the
        // screen can react differently to a recovered subscription.
        when (signupUseCase(userInput)) {
            SignupResult.SUCCESS -> {
                logger.info("CONNECTION - SIGNUP", "User signup success for ${userInput.email}")
                sendAction(SignupViewAction.Success)
            }
            SignupResult.SUCCESS_WITH_SUBSCRIPTON_RECOVERY -> {
                logger.info("CONNECTION - SIGNUP", "User signup success for ${userInput.email}, with subscription recovery")
                sendAction(SignupViewAction.SuccessWithSubscriptionRecovery)
            }
            SignupResult.EMAIL_ALREADY_EXISTS -> {
                logger.info("CONNECTION - SIGNUP", "User signup failure for ${userInput.email}: email already exists")
                sendAction(SignupViewAction.EmailAlreadyExists)
            }
            SignupResult.ACCOUNT_ALREADY_EXISTS -> {
                logger.info("CONNECTION - SIGNUP", "User signup failure for ${userInput.email}: account already exists - Not signup eligible")
                sendAction(SignupViewAction.AccountAlreadyExists)
            }
            SignupResult.CONNECTION_FAILURE -> {
                logger.warn("CONNECTION - SIGNUP", "User signup connection failure for ${userInput.email}!")
                sendAction(SignupViewAction.Common(CommonAction.ConnectionFailure))
            }
            SignupResult.FAILURE -> {
                logger.warn("CONNECTION - SIGNUP", "User signup failure for ${userInput.email}!")
                sendAction(SignupViewAction.Common(CommonAction.GenericFailure))
            }
        }

        // Runs after whichever action was sent, so the screen leaves Processing on success and on
        // failure alike.
        update(SignupViewState.Idle)
    }
}
