/*
 * Validation extensions that hand each field to a domain validator and combine the results. Input
 * counts as valid only when every check returns ValidationResult.Valid. Signup input adds the
 * password check on top of the account checks.
 */
@file:JvmName("AccountUserInputKt")

package com.telvarel.account.presentation

import com.telvarel.account.domain.validateEmail
import com.telvarel.account.domain.validateName
import com.telvarel.account.domain.validatePassword
import com.telvarel.connection.presentation.ValidationResult

fun AccountUserInput.validateFirstName() = firstName.validateName()

fun AccountUserInput.validateLastName() = lastName.validateName()

fun AccountUserInput.validateEmail() = email.validateEmail()

fun SignupUserInput.validatePassword() = password.validatePassword()

/**
 * Because && short-circuits, an invalid first name skips the last-name and email validators.
 */
fun AccountUserInput.isValid() =
    validateFirstName() == ValidationResult.Valid && validateLastName() == ValidationResult.Valid && validateEmail() == ValidationResult.Valid

// The cast selects the AccountUserInput overload instead of recursing into this one
fun SignupUserInput.isValid() =
    (this as AccountUserInput).isValid() && validatePassword() == ValidationResult.Valid
