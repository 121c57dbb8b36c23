/*
 * Billing request kinds, each with a string key; two keys differ from their constant names.
 */
package com.telvarel.subscriptions

enum class BillingClientRequest(val key: String) {
    REQUEST_PURCHASE("REQUEST_PURCHASE"),
    REQUEST_PURCHASE_DUP("REQUEST_PURCHASE_DUP"),
    RESTORE_TRANSACTIONS_BY_USER("RESTORE_TRANSACTIONS"),
    RESTORE_TRANSACTIONS_BY_APP("RESTORE_TRANSACTIONS_AUTO"),
    LICENCE_EXPIRED("LICENCE_EXPIRED")
}
