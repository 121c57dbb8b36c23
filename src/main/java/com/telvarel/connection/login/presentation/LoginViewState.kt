/*
 * The two screen states of login: Idle between attempts, Processing while one runs.
 */
package com.telvarel.connection.login.presentation

import com.telvarel.common.presentation.BaseViewState

sealed interface LoginViewState : BaseViewState {
    data object Idle: LoginViewState
    data object Processing: LoginViewState
}
