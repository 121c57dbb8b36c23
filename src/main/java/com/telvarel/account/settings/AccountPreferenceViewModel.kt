/*
 * Loads the account preferences screen state and handles logout. getState checks authentication,
 * reads the profile from the repository and maps each ApiResult to a state, adding a one-shot
 * action for failures. logout signs out and sends a confirmation action. Both run as coroutines in
 * viewModelScope, and the state stays Processing until getState updates it.
 */
package com.telvarel.account.settings

import androidx.lifecycle.viewModelScope
import com.telvarel.account.data.AccountRepository
import com.telvarel.account.domain.UNKNOWN_PROFILE
import com.telvarel.analytics.Analytics
import com.telvarel.common.presentation.BaseViewModel
import com.telvarel.common.presentation.CommonAction
import com.telvarel.connection.domain.UserIsAuthenticatedUseCase
import com.telvarel.connection.logout.LogoutUseCase
import com.ixvabex.foundations.data.ApiResult
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AccountPreferenceViewModel @Inject constructor(
    private val repository: AccountRepository,
    private val logoutUseCase: LogoutUseCase,
    private val userIsAuthenticatedUseCase: UserIsAuthenticatedUseCase
) : BaseViewModel<AccountPreferenceViewState, AccountPreferenceViewAction>(AccountPreferenceViewState.Processing()) {

    fun getState(): Job = viewModelScope.launch {
        // Unauthenticated users go straight to the disconnected state, with no repository read.
        if (!userIsAuthenticatedUseCase()) {
            update(AccountPreferenceViewState.UserDisconnectedViewState())
            return@launch
        }

        val result = repository.read()

        when (result) {
            is ApiResult.Success -> {
                val profile = result.value
                logger.debug("ACCOUNT", "Fetched account info: ${profile}")
                // A success with a null profile still shows the connected screen, using
                // UNKNOWN_PROFILE.
                val state = if (profile != null) {
                    AccountPreferenceViewState.UserConnectedViewState(profile = profile)
                } else {
                    AccountPreferenceViewState.UserConnectedViewState(profile = UNKNOWN_PROFILE)
                }
                update(state)
            }
            is ApiResult.Http401 -> {
                logger.warn("ACCOUNT", "Possibly an expired/invalid token")
                // A 401 signs the user out before the disconnected state is shown.
                logoutUseCase()
                update(AccountPreferenceViewState.UserDisconnectedViewState())
            }
            is ApiResult.ConnectionFailure -> {
                logger.warn("ACCOUNT", "Connection failure")
                // Connection failures keep the connected screen with UNKNOWN_PROFILE and add a
                // connection-failure action.
                update(AccountPreferenceViewState.UserConnectedViewState(profile = UNKNOWN_PROFILE))
                send(AccountPreferenceViewAction.Common(CommonAction.ConnectionFailure))
            }
            else -> {
                // Every other result gets the same fallback state, plus a generic failure action.
                update(AccountPreferenceViewState.UserConnectedViewState(profile = UNKNOWN_PROFILE))
                send(AccountPreferenceViewAction.Common(CommonAction.GenericFailure))
            }
        }
    }

    fun logout() = viewModelScope.launch {
        logoutUseCase()
        // The analytics event is logged only after logoutUseCase returns, and the confirmation is
        // sent last.
        Analytics.logEvent("Tap on logout")
        send(AccountPreferenceViewAction.ConfirmLogoutViewAction)
    }
}
