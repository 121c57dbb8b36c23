/*
 * Account screen states are processing, connected with a profile, or disconnected.
 */
package com.telvarel.account.settings

import com.telvarel.OpenUDID
import com.telvarel.account.domain.Profile
import com.telvarel.common.presentation.BaseViewState
import com.telvarel.settings.StringSetting
import com.telvarel.settings.data.SettingsRepository

/**
 * Every state carries a device identifier and the stored IGN Rando ID. Both are read again each
 * time a state is constructed.
 */
sealed class AccountPreferenceViewState(
    val iuid: String = OpenUDID.getTelvarelUDID(),
    val ignRandoId: String = SettingsRepository.get(StringSetting.ID_IGN_RANDO)
) : BaseViewState {
    class Processing : AccountPreferenceViewState()
    class UserConnectedViewState(val profile: Profile) : AccountPreferenceViewState()
    class UserDisconnectedViewState : AccountPreferenceViewState()
}
