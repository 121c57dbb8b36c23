/*
 * Lists the outcomes that SignupUseCase reports for a signup attempt.
 */
package com.telvarel.connection.signup.domain

enum class SignupResult {
    SUCCESS,
    SUCCESS_WITH_SUBSCRIPTON_RECOVERY,
    EMAIL_ALREADY_EXISTS,
    CONNECTION_FAILURE,
    FAILURE,
    ACCOUNT_ALREADY_EXISTS
}
