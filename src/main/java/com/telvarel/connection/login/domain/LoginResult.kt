/*
 * Outcomes a login attempt can report, from success to several distinct failure cases.
 */
package com.telvarel.connection.login.domain

enum class LoginResult {
    SUCCESS,
    SUCCESS_WITH_SUBSCRIPTON_RECOVERY,
    INCORRECT_EMAIL_OR_PASSWORD,
    CONNECTION_FAILURE,
    FAILURE,
    TOO_MANY_CONNECTED_DEVICES,
    IGNRANDO_ID_COLLISION
}
