/*
 * Lists the one-shot events the signup view model sends: two success kinds, two duplicate-account
 * errors, and a wrapper around shared actions.
 */
package com.telvarel.connection.signup.presentation

import com.telvarel.common.presentation.BaseViewAction
import com.telvarel.common.presentation.CommonAction

sealed interface SignupViewAction : BaseViewAction {
    data object Success : SignupViewAction
    data object SuccessWithSubscriptionRecovery : SignupViewAction
    data object EmailAlreadyExists : SignupViewAction
    data object AccountAlreadyExists : SignupViewAction
    data class Common(val action: CommonAction) : SignupViewAction
}
