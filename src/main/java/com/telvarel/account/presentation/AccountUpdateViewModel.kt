/*
 * Loads the account profile and submits profile edits through the repository, mapping each
 * ApiResult to a view state, a one-off action, or both. The view model starts in Processing;
 * getInfo always moves it to LoggedInUserViewState, while update only sends an action and leaves
 * the state unchanged. Each call launches a coroutine in viewModelScope and returns its Job.
 */
package com.telvarel.account.presentation

import androidx.lifecycle.viewModelScope
import com.telvarel.account.data.AccountRepository
import com.telvarel.account.domain.UNKNOWN_PROFILE
import com.telvarel.analytics.Analytics
import com.telvarel.common.presentation.BaseViewModel
import com.telvarel.common.presentation.CommonAction
import com.ixvabex.foundations.data.ApiResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import javax.inject.Inject

class AccountUpdateViewModel @Inject constructor(private val repository: AccountRepository) :
    BaseViewModel<AccountUpdateViewState, AccountUpdateViewAction>(AccountUpdateViewState.Processing) {

    init {
        // Runs once per view model instance, at construction, not on each getInfo call.
        Analytics.logEvent("Tap on edit profile")
    }

    fun getInfo(): Job = viewModelScope.launch {
        when (val result = repository.read()) {
            is ApiResult.Success -> {
                // A successful read whose value is null still falls back to UNKNOWN_PROFILE.
                update(AccountUpdateViewState.LoggedInUserViewState(result.value ?: UNKNOWN_PROFILE))
            }
            is ApiResult.ConnectionFailure -> {
                logger.warn("ACCOUNT", "Connection failure")
                // The state is updated before the action is sent, so the placeholder profile
                // replaces Processing even on a connection failure.
                update(AccountUpdateViewState.LoggedInUserViewState(UNKNOWN_PROFILE))
                send(AccountUpdateViewAction.Common(CommonAction.ConnectionFailure))
            }
            else -> {
                // On failure the screen still shows a placeholder profile
                update(AccountUpdateViewState.LoggedInUserViewState(UNKNOWN_PROFILE))
                send(AccountUpdateViewAction.Common(CommonAction.GenericFailure))
            }
        }
    }

    fun update(userInfo: UpdateUserInput): Job = viewModelScope.launch {
        send(when (repository.update(userInfo)) {
            is ApiResult.Success -> {
                AccountUpdateViewAction.Success
            }
            is ApiResult.Http403 -> {
                AccountUpdateViewAction.EmailAlreadyExists
            }
            is ApiResult.ConnectionFailure -> {
                AccountUpdateViewAction.Common(CommonAction.ConnectionFailure)
            }
            else -> {
                AccountUpdateViewAction.Common(CommonAction.GenericFailure)
            }
        })
    }
}
