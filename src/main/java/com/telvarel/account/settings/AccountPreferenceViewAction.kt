/*
 * One-shot actions for the account preferences screen: a logout confirmation, or a shared
 * CommonAction wrapped in Common.
 */
package com.telvarel.account.settings

import com.telvarel.common.presentation.BaseViewAction
import com.telvarel.common.presentation.CommonAction

sealed class AccountPreferenceViewAction : BaseViewAction {
    data object ConfirmLogoutViewAction : AccountPreferenceViewAction()
    data class Common(val action: CommonAction) : AccountPreferenceViewAction()
}
