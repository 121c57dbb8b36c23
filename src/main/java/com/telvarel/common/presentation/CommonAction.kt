/*
 * Groups two parameterless actions for connection and generic failures.
 */
package com.telvarel.common.presentation

interface CommonAction {
    object ConnectionFailure : CommonAction
    object GenericFailure : CommonAction
}
