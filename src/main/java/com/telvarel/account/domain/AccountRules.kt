/*
 * Validates the account form's name, email and password strings, each returning Valid, Missing for
 * blank input, or Other carrying a string resource for the message.
 */
package com.telvarel.account.domain

import android.util.Patterns
import com.telvarel.R
import com.telvarel.connection.presentation.ValidationResult
import com.telvarel.connection.presentation.hasDigits
import com.telvarel.connection.presentation.hasLowerCase
import com.telvarel.connection.presentation.hasUpperCase

fun String.validateName(): ValidationResult = if (this.isBlank()) {
    ValidationResult.Invalid.Missing
} else {
    ValidationResult.Valid
}

fun String.validateEmail(): ValidationResult = if (this.isBlank()) {
    ValidationResult.Invalid.Missing
} else if (!Patterns.EMAIL_ADDRESS.matcher(this).matches()) {
    ValidationResult.Invalid.Other(R.string.invalid_email)
} else {
    ValidationResult.Valid
}

/**
 * Checks run in order and the first failure wins: blank gives Missing, then fewer than 8
 * characters (e.g. "Ab1" stops here), then mixed case, then digits.
 */
fun String.validatePassword(): ValidationResult = when {
    isBlank() -> ValidationResult.Invalid.Missing
    length < 8 -> ValidationResult.Invalid.Other(R.string.password_validation_min_length)
    !hasUpperCase() || !hasLowerCase() -> ValidationResult.Invalid.Other(R.string.password_validation_case)
    !hasDigits() -> ValidationResult.Invalid.Other(R.string.password_validation_digits)
    else -> ValidationResult.Valid
}
