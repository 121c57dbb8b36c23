/*
 * The two states a signup screen can show: Idle or Processing.
 */
package com.telvarel.connection.signup.presentation

import com.telvarel.common.presentation.BaseViewState

sealed class SignupViewState : BaseViewState {
    data object Idle : SignupViewState()
    data object Processing : SignupViewState()
}
