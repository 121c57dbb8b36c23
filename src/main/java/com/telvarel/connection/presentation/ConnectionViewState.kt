/*
 * Two screen states, idle and processing, each carrying whether connection is mandatory, so the
 * flag is kept across transitions.
 */
package com.telvarel.connection.presentation

import com.telvarel.common.presentation.BaseViewState

sealed class ConnectionViewState(
    val mandatoryConnection: Boolean,
) : BaseViewState {
    class Idle(mandatoryConnection: Boolean) : ConnectionViewState(
            mandatoryConnection,
        )

    class Processing(mandatoryConnection: Boolean) : ConnectionViewState(
            mandatoryConnection,
        )
}
