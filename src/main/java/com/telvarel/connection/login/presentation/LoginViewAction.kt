/*
 * One-off events sent to the login screen after an attempt. Each login-specific outcome has its
 * own object, while shared failures come wrapped in Common with a CommonAction.
 */
package com.telvarel.connection.login.presentation

import com.telvarel.common.presentation.BaseViewAction
import com.telvarel.common.presentation.CommonAction

sealed interface LoginViewAction: BaseViewAction {
    data object Success: LoginViewAction
    data object SuccessWithSubscriptionRecovery: LoginViewAction
    data object IgnRandoIdCollision: LoginViewAction
    data object UnknownEmailOrPassword: LoginViewAction
    data object TooManyConnectedDevices: LoginViewAction
    data class Common(val action: CommonAction): LoginViewAction
}
