/*
 * Holds the raw email and password from the login form; isValid is true only when both the email
 * check and the non-blank password check return Valid.
 */
package com.telvarel.connection.login.presentation

import com.telvarel.account.domain.validateEmail
import com.telvarel.connection.presentation.ValidationResult

data class LoginUserInput(val email: String, val password: String)

fun LoginUserInput.validateEmail(): ValidationResult {
    return email.validateEmail()
}

fun LoginUserInput.validatePassword(): ValidationResult {
    // isBlank treats whitespace as empty, so a password of "   " gives Missing.
    return if (password.isBlank()) ValidationResult.Invalid.Missing else ValidationResult.Valid
}

fun LoginUserInput.isValid(): Boolean {
    return validateEmail() == ValidationResult.Valid && validatePassword() == ValidationResult.Valid
}
