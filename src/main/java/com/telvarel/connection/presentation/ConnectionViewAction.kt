/*
 * Actions that ConnectionActivity handles: each object ends the screen with a result code, while
 * Common wraps a CommonAction for shared handling.
 */
package com.telvarel.connection.presentation

import com.telvarel.common.presentation.BaseViewAction
import com.telvarel.common.presentation.CommonAction

sealed interface ConnectionViewAction : BaseViewAction {

    data object Close : ConnectionViewAction

    data object OpenMainScreen : ConnectionViewAction

    data object Skip : ConnectionViewAction

    data object SignupSuccessOpenMainScreen : ConnectionViewAction

    data object SignupSuccessClose : ConnectionViewAction

    data class Common(val action: CommonAction) : ConnectionViewAction
}
