/*
 * Events the account update screen handles: success, an email already taken, or a wrapped common
 * action.
 */
package com.telvarel.account.presentation

import com.telvarel.common.presentation.BaseViewAction
import com.telvarel.common.presentation.CommonAction

sealed interface AccountUpdateViewAction : BaseViewAction {

    data object Success : AccountUpdateViewAction

    data object EmailAlreadyExists : AccountUpdateViewAction

    data class Common(val action: CommonAction) : AccountUpdateViewAction

}
