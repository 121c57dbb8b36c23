/*
 * Runs the connection and signup screen. onCreate records where the screen was opened from and
 * whether connecting is mandatory. Each user event then maps that origin to a one-off
 * ConnectionViewAction that is sent to the view. While the social signup use case runs, the state
 * switches to Processing and then returns to Idle, and both states carry the mandatory flag. skip,
 * close and the signup-success path all read origin, so onCreate must run before them.
 */
package com.telvarel.connection.presentation

import androidx.lifecycle.viewModelScope
import com.telvarel.analytics.Analytics
import com.telvarel.common.presentation.BaseViewModel
import com.telvarel.common.presentation.CommonAction
import com.telvarel.connection.domain.ConnectionIsMandatoryUseCase
import com.telvarel.connection.signup.data.SocialSignupUserInput
import com.telvarel.connection.signup.domain.SocialSignupResult
import com.telvarel.connection.signup.domain.SocialSignupUseCase
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ConnectionViewModel @Inject constructor(
    private val socialSignupUseCase: SocialSignupUseCase,
    private val connectionIsMandatoryUseCase: ConnectionIsMandatoryUseCase,
) : BaseViewModel<ConnectionViewState, ConnectionViewAction>(
    initialViewState = ConnectionViewState.Idle(true)
) {

    /**
     * Only onCreate assigns this, inside its coroutine. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var origin: ConnectionOrigin

    fun onCreate(connectionOrigin: ConnectionOrigin) = viewModelScope.launch {
        origin = connectionOrigin
        // Coming from the store, connection is always required
        val mandatoryConnection = when (origin) {
            ConnectionOrigin.STORE -> true
            else -> connectionIsMandatoryUseCase.invoke()
        }
        // Replaces the constructor's Idle(true), so until this line runs the screen treats
        // connection as mandatory.
        update(ConnectionViewState.Idle(mandatoryConnection))
    }

    fun skip() = viewModelScope.launch {
        Analytics.logEvent("Skip signup")
        // Skipping opens the main screen only for SPLASH. SETTINGS and STORE both get Skip.
        val action = when (origin) {
            ConnectionOrigin.SPLASH -> ConnectionViewAction.OpenMainScreen
            ConnectionOrigin.SETTINGS, ConnectionOrigin.STORE -> ConnectionViewAction.Skip
        }
        send(action)
    }

    fun close() = viewModelScope.launch {
        // Uses the same origin split as skip, but sends Close and logs no analytics event.
        val action = when (origin) {
            ConnectionOrigin.SPLASH -> ConnectionViewAction.OpenMainScreen
            ConnectionOrigin.SETTINGS, ConnectionOrigin.STORE -> ConnectionViewAction.Close
        }
        send(action)
    }

    private fun showMainScreenAfterSignup() = viewModelScope.launch {
        // Unlike SPLASH and SETTINGS, STORE gets a plain Close instead of a SignupSuccess action.
        val action = when (origin) {
            ConnectionOrigin.SPLASH -> ConnectionViewAction.SignupSuccessOpenMainScreen
            ConnectionOrigin.SETTINGS -> ConnectionViewAction.SignupSuccessClose
            ConnectionOrigin.STORE -> ConnectionViewAction.Close
        }
        send(action)
    }

    fun socialSignup(userInput: SocialSignupUserInput) = viewModelScope.launch {
        logger.debug("CONNECTION - SIGNUP", "Social connect with $userInput...")

        // Reuses the current mandatory flag so the view keeps it while showing progress.
        update(ConnectionViewState.Processing(uiState.mandatoryConnection))

        // Suspends until the use case returns. Any result not listed below falls into the empty
        // else branch and sends no action.
        when (socialSignupUseCase.invoke(userInput)) {
            SocialSignupResult.SUCCESS -> {
                logger.info(
                    "CONNECTION - SIGNUP",
                    "User social connection success with ${userInput.platform}"
                )
                // Starts its own coroutine to send the success action chosen by origin.
                showMainScreenAfterSignup()
            }
            SocialSignupResult.CONNECTION_FAILURE -> {
                logger.warn(
                    "CONNECTION - SIGNUP",
                    "User social connection failure with ${userInput.platform}!"
                )
                sendAction(
                    ConnectionViewAction.Common(
                        CommonAction.ConnectionFailure
                    )
                )
            }
            SocialSignupResult.FAILURE -> {
                logger.warn(
                    "CONNECTION - SIGNUP",
                    "User social connection failure for ${userInput.platform}!"
                )
                sendAction(
                    ConnectionViewAction.Common(
                        CommonAction.GenericFailure
                    )
                )
            }
            else -> {}
        }
        // Runs for every returned result, so Processing does not outlive a completed use case
        // call.
        update(ConnectionViewState.Idle(uiState.mandatoryConnection))
    }

    /**
     * A public entry point to the same origin-based success navigation used after a successful
     * social signup.
     */
    fun signupSucceeds() = showMainScreenAfterSignup()
}
