/*
 * Domain record of one map's activation, expiry date and licence key, printed as a single debug
 * line.
 */
package com.telvarel.account.controlledfeatures

import com.telvarel.common.domain.getCheckIcon

data class ControlledMap(
    val id: String,
    val activated: Boolean,
    val expiryDate: String?,
    val licenceKey: String?,
) {
    override fun toString(): String {
        // The literal text "null" is treated like a missing date and left out.
        return if (expiryDate != null && expiryDate != "null") {
            "$id: ${activated.getCheckIcon()} - $expiryDate"
        } else {
            "$id: ${activated.getCheckIcon()}"
        }
    }
}
