@file:JvmName("AccountUserInputKt")

package com.telvarel.account.presentation

import com.telvarel.account.domain.validateEmail
import com.telvarel.account.domain.validateName
import com.telvarel.account.domain.validatePassword
import com.telvarel.connection.presentation.ValidationResult

fun AccountUserInput.validateFirstName() = validateName(firstName)

fun AccountUserInput.validateLastName() = validateName(lastName)

fun AccountUserInput.validateEmail() = validateEmail(email)

fun SignupUserInput.validatePassword() = validatePassword(password)

/**
 * Every field is checked; the input is valid only when all three return Valid.
 */
fun AccountUserInput.isValid() =
    validateFirstName() == ValidationResult.Valid && validateLastName() == ValidationResult.Valid && validateEmail() == ValidationResult.Valid

// The cast selects the AccountUserInput overload instead of recursing into this one
fun SignupUserInput.isValid() =
    (this as AccountUserInput).isValid() && validatePassword() == ValidationResult.Valid
