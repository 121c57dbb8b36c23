/*
 * Holds the store's controlled features and maps; null until set.
 */
package com.telvarel.products.presentation

import com.telvarel.account.controlledfeatures.ControlledFeaturesAndMaps
import com.telvarel.common.presentation.BaseViewState

data class StoreViewState(
    val controlledFeatures: ControlledFeaturesAndMaps? = null
) : BaseViewState
