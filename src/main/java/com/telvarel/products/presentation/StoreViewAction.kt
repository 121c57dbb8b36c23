/*
 * One-shot navigation events sent for a product: open signup when unauthenticated, otherwise open
 * subscription.
 */
package com.telvarel.products.presentation

import com.telvarel.common.presentation.BaseViewAction
import com.telvarel.products.domain.Produit

sealed class StoreViewAction(val product: Produit) : BaseViewAction {

    class OpenSignupViewAction(product: Produit) : StoreViewAction(product)
    class OpenSubscriptionViewAction(product: Produit) : StoreViewAction(product)
}
