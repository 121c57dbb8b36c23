package com.telvarel.subscriptions.restoration

/**
 * Outcome of restoring one purchase: a failure carrying a message, or Unknown.
 */
sealed class TransactionRestorationResult {
    data class TechnicalIssue(val message: String) : TransactionRestorationResult()
    object Unknown : TransactionRestorationResult()
}
