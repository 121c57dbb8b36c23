/*
 * Immutable holder for the values mapped from remote configuration, with a log-friendly toString
 * that hides the client credentials.
 */
package com.telvarel.remoteconfig

data class RemoteConfig(
        val immediateMinimumVersion: Long,
        val flexibleMinimumVersion: Long,
        val apiClientId: Int,
        val apiClientSecret: String,
        val showWhymprOffer: Boolean = false
) {
    /**
     * Prints the id as a fixed X and only the first three characters of the secret; the raw string
     * keeps its indentation and newlines.
     */
    override fun toString(): String {
        return """
        Immediate min Android version: $immediateMinimumVersion
        Flexible min Android version: $flexibleMinimumVersion
        Api client id: X
        Api client secret: ${apiClientSecret.take(3)}XXXXXXX
        Show WHP offer: $showWhymprOffer
    """
    }
}
