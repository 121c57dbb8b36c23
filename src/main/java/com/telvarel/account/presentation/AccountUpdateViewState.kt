/*
 * Processing lasts until a profile is available, then LoggedInUserViewState carries the profile to
 * display.
 */
package com.telvarel.account.presentation

import com.telvarel.account.domain.Profile
import com.telvarel.common.presentation.BaseViewState

sealed interface AccountUpdateViewState : BaseViewState {
    data class LoggedInUserViewState(val profile: Profile) : AccountUpdateViewState

    data object Processing : AccountUpdateViewState
}
