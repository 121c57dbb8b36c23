/*
 * Lists three social signup outcomes: success, connection failure and failure.
 */
package com.telvarel.connection.signup.domain

enum class SocialSignupResult {
    SUCCESS,
    CONNECTION_FAILURE,
    FAILURE
}
