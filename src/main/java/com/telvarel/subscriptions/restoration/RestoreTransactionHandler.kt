/*
 * Collects the one-time purchase list and the subscription list from two separate calls and
 * restores them once both have arrived. Either setter may come first, and the second one triggers
 * handling. Both setters are synchronized, so the check and the handling run under one lock.
 * Handling hides the progress indicator. It then either warns that there are no purchases or
 * restores each purchase, showing a dialog for every technical issue. Afterwards both lists are
 * cleared, so the next restore waits for two fresh responses.
 */
package com.telvarel.subscriptions.restoration

import com.android.billingclient.api.Purchase
import com.telvarel.Cont_playstore
import com.telvarel.TelvarelBillingClient
import com.telvarel.Logger
import com.telvarel.products.domain.Product
import com.telvarel.subscriptions.presentation.warnUserNoProduct
import com.telvarel.subscriptions.presentation.warnUserProductRestorationFailed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RestoreTransactionHandler(private val billingClient: TelvarelBillingClient) {

    private val logger: Logger = Logger.getLogger(TelvarelBillingClient::class.java)

    private val uiScope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * This is read on each access, so dialogs go to whichever activity the billing client holds at
     * that moment, and they are skipped when it is null.
     */
    private val activity: Cont_playstore? get() = billingClient.storeActivity

    private var oneTimeProducts: List<Purchase>? = null
    private var subscriptions: List<Purchase>? = null

    /**
     * A response counts as received once its list is non-null, even if the list is empty, which is
     * separate from having products.
     */
    private val hasOneTimeProductResponse get() = oneTimeProducts != null
    private val hasSubscriptionResponse get() = subscriptions != null

    private val hasOneTimeProducts get() = oneTimeProducts?.isNotEmpty() ?: false
    private val hasSubscriptions get() = subscriptions?.isNotEmpty() ?: false

    private val hasNoProducts get() = !hasOneTimeProducts && !hasSubscriptions

    /**
     * Builds a new list on each access, with one-time purchases first and then subscriptions; a
     * missing list adds nothing.
     */
    private val allProducts
        get() = mutableListOf<Purchase>().apply {
            addAll(oneTimeProducts.orEmpty())
            addAll(subscriptions.orEmpty())
        }

    @Synchronized
    fun setOneTimeProducts(googlePlayOneTimeProducts: List<Purchase>) {
        this.oneTimeProducts = googlePlayOneTimeProducts
        logger.info("SUBSCRIPTION", "Set prod. $hasSubscriptionResponse")
        if (hasSubscriptionResponse)
            handleGooglePlayRestorationResult()
    }

    @Synchronized
    fun setSubscriptions(googlePlaySubscription: List<Purchase>) {
        this.subscriptions = googlePlaySubscription
        logger.info("SUBSCRIPTION", "Set sub. $hasOneTimeProductResponse")
        if (hasOneTimeProductResponse)
            handleGooglePlayRestorationResult()
    }

    private fun handleGooglePlayRestorationResult() {
        logger.info("SUBSCRIPTION - RESTORATION", "Handling returned products...")

        uiScope.launch { activity?.hideProgress() }

        if (hasNoProducts) {
            logger.info("SUBSCRIPTION - RESTORATION", "No purchase for the current Google Play account")
            activity?.warnUserNoProduct()
        } else {
            for (googlePlaySubscription in allProducts) {
                // Only the first SKU of each purchase is used to look up its label.
                val productId = googlePlaySubscription.skus[0]
                val productName = Product.getLabelBy(productId)

                logger.info("SUBSCRIPTION - RESTORATION", "Restoring $productId - $productName...")
                when (val result = billingClient.handleGooglePlayRestorationResult(googlePlaySubscription)) {
                    is TransactionRestorationResult.TechnicalIssue -> {
                        logger.warn("SUBSCRIPTION - RESTORATION", "Restoration failed for $productName!")
                        activity?.warnUserProductRestorationFailed(result.message, productName)
                    }
                    TransactionRestorationResult.Unknown -> { /* Nothing */
                    }
                }
            }
        }

        oneTimeProducts = null
        subscriptions = null
    }
}
