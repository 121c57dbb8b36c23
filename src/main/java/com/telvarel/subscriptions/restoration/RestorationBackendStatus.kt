/*
 * Maps the integer codes of a restoration status to enum values, with helpers that group the
 * successful states.
 */
package com.telvarel.subscriptions.restoration

import kotlin.jvm.JvmStatic

enum class RestorationBackendStatus(val code: Int) {
    NOT_TRANSMITTED(-10),
    INVALID(-1),
    NOT_PURCHASED(0),
    PURCHASED(1),
    RESTORED(2);

    val isValid: Boolean get() = PURCHASED == this || RESTORED == this
    val isCorrectOrNotTransmitted: Boolean get() = isValid || NOT_TRANSMITTED == this

    companion object {
        /**
         * Throws NoSuchElementException for a code that matches no value, such as 3.
         */
        @JvmStatic
        fun getByCode(code: Int): RestorationBackendStatus =
            values().first { it.code == code }
    }
}
