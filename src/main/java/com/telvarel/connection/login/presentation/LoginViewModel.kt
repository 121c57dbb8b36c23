/*
 * Runs a login attempt through LoginUseCase and turns its outcome into a single LoginViewAction,
 * while the view state goes from Idle to Processing and back to Idle. login starts a coroutine in
 * viewModelScope, so the work is tied to this view model's lifetime. The returned Job lets a
 * caller wait for the attempt or cancel it. Each LoginResult branch sends exactly one action, and
 * connection and generic failures are wrapped in the shared CommonAction.
 */
package com.telvarel.connection.login.presentation

import androidx.lifecycle.viewModelScope
import com.telvarel.common.presentation.BaseViewModel
import com.telvarel.common.presentation.CommonAction
import com.telvarel.connection.login.domain.LoginResult
import com.telvarel.connection.login.domain.LoginUseCase
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LoginViewModel @Inject constructor(
    private val loginUseCase: LoginUseCase
): BaseViewModel<LoginViewState, LoginViewAction>(
    initialViewState = LoginViewState.Idle
) {
    init {

        // Sets Idle again from a coroutine, even though the base class is already built with Idle
        // as initialViewState.
        viewModelScope.launch {
            update(LoginViewState.Idle)
        }
    }

    fun login(userInput: LoginUserInput): Job {
        return viewModelScope.launch {
            // Processing is set before the suspending use case call, so it covers the whole time
            // the attempt is running.
            update(LoginViewState.Processing)

            logger.info("CONNECTION - LOGIN","User logs in with ${userInput.email}...")
            val result = loginUseCase(userInput)
            when(result){
                LoginResult.SUCCESS -> {
                    logger.info("CONNECTION - LOGIN","Login success for ${userInput.email}")
                    sendAction(LoginViewAction.Success)
                }
                LoginResult.SUCCESS_WITH_SUBSCRIPTON_RECOVERY -> {
                    logger.info("CONNECTION - LOGIN","Login success with subscription recovery for ${userInput.email}")
                    sendAction(LoginViewAction.SuccessWithSubscriptionRecovery)
                }
                LoginResult.IGNRANDO_ID_COLLISION -> {
                    logger.info("CONNECTION - LOGIN", "Login success for ${userInput.email} with IGNRando ID collision")
                    sendAction(LoginViewAction.IgnRandoIdCollision)
                }
                LoginResult.INCORRECT_EMAIL_OR_PASSWORD -> {
                    logger.info("CONNECTION - LOGIN", "Login failure for ${userInput.email}: email or pwd unknown")
                    sendAction(LoginViewAction.UnknownEmailOrPassword)
                }
                LoginResult.TOO_MANY_CONNECTED_DEVICES -> {
                    logger.warn("CONNECTION - LOGIN", "Too many connected devices!")
                    sendAction(LoginViewAction.TooManyConnectedDevices)
                }
                LoginResult.CONNECTION_FAILURE -> {
                    logger.warn("CONNECTION - LOGIN", "Login connection failure for ${userInput.email}!")
                    sendAction(LoginViewAction.Common(CommonAction.ConnectionFailure))
                }
                LoginResult.FAILURE -> {
                    logger.warn("CONNECTION - LOGIN", "Login failure for ${userInput.email}!")
                    sendAction(LoginViewAction.Common(CommonAction.GenericFailure))
                }
            }
            // Reached after any branch has sent its action, so every outcome returns the screen to
            // Idle.
            update(LoginViewState.Idle)
        }
    }
}
