/*
 * Where the connection screen was launched from, carried as an intent extra.
 */
package com.telvarel.connection.presentation

enum class ConnectionOrigin {
    SPLASH,
    SETTINGS,
    STORE
}
