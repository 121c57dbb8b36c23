/*
 * One-shot action telling the activity to show RandonneesHivernalesWarningDialog.
 */
package com.telvarel.maps.presentation

import com.telvarel.common.presentation.BaseViewAction

sealed interface MapLayerSelectionViewAction : BaseViewAction {

    data object ShowRandonneesHivernalesWarning : MapLayerSelectionViewAction

}
