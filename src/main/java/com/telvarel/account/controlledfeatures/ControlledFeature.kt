/*
 * One controlled feature in domain form; toString prints its id followed by the check icon of its
 * activation.
 */
package com.telvarel.account.controlledfeatures

import com.telvarel.common.domain.getCheckIcon

data class ControlledFeature(
    val id: String,
    val activated: Boolean,
    val licenceKey: String?,
) {
    override fun toString(): String = "$id: ${activated.getCheckIcon()}"
}
