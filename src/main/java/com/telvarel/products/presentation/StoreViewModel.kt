/*
 * Drives the store screen. purchase checks whether the user is authenticated and sends either a
 * subscription action or a signup action. Refreshing fetches the activated features and stores
 * them as the new view state. onStart and onDestroy both trigger that refresh.
 */
package com.telvarel.products.presentation

import androidx.lifecycle.viewModelScope
import com.telvarel.account.controlledfeatures.RefreshActivatedFeaturesUseCase
import com.telvarel.common.presentation.BaseViewModel
import com.telvarel.connection.domain.UserIsAuthenticatedUseCase
import com.telvarel.products.domain.Produit
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class StoreViewModel @Inject constructor(
    private val refreshActivatedFeaturesUseCase: RefreshActivatedFeaturesUseCase,
    private val userIsAuthenticatedUseCase: UserIsAuthenticatedUseCase,
    private val applicationCoroutineScope: CoroutineScope
) : BaseViewModel<StoreViewState, StoreViewAction>(StoreViewState()) {

    fun purchase(product: Produit): Job = viewModelScope.launch {
        if (userIsAuthenticatedUseCase()) {
            send(StoreViewAction.OpenSubscriptionViewAction(product))
        } else {
            send(StoreViewAction.OpenSignupViewAction(product))
        }
    }

    fun onStart() = refreshActivatedFeatures()

    /**
     * Runs on the injected application scope instead of viewModelScope, so it is not cancelled
     * when the view model is cleared, as after onDestroy. A failed refresh leaves the state
     * unchanged, because only onSuccess updates it.
     */
    fun refreshActivatedFeatures(): Job = applicationCoroutineScope.launch {
        refreshActivatedFeaturesUseCase().onSuccess {
            update(StoreViewState(it))
        }
    }

    fun onDestroy() = refreshActivatedFeatures()
}
