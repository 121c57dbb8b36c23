/*
 * Log tags shared by the connection code; the login and signup tags add a suffix to the base
 * connection tag.
 */
package com.telvarel.connection.domain

internal const val CONNECTION_LOG = "CONNECTION"

internal const val LOGIN_LOG = "$CONNECTION_LOG - LOGIN"
internal const val SIGNUP_LOG = "$CONNECTION_LOG - SIGNUP"
