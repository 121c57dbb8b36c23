/*
 * Persisted offer states keyed by id; get maps a null or unknown id to NO_SIGNUP_YET.
 */
package com.telvarel.subscriptions.whymprtrial

enum class WhymperOfferState(
    val id: Int,
) {
    NO_SIGNUP_YET(1),
    SHOW_AT_NEXT_LAUNCH(2),
    SHOW(3),
    SHOWN(4),
    STOP_SHOWING(5),
    ;

    companion object {
        fun get(id: Int?): WhymperOfferState = entries.firstOrNull { it.id == id } ?: NO_SIGNUP_YET
    }
}
