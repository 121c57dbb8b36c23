/*
 * Helpers for form fields. The bindHelperText extensions show a validation message as a
 * TextInputLayout error. The String checks test whether any character is upper-case, lower-case or
 * a digit.
 */
package com.telvarel.connection.presentation

import android.app.Activity
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout

fun Fragment.bindHelperText(
    textInputLayout: TextInputLayout,
    validationResult: ValidationResult,
) {
    // Valid becomes null through the safe cast, which clears any error already shown. Invalid
    // resolves its messageId with getString.
    textInputLayout.error =
        (validationResult as? ValidationResult.Invalid)?.let { getString(it.messageId) }
}

fun Activity.bindHelperText(
    textInputLayout: TextInputLayout,
    validationResult: ValidationResult,
) {
    textInputLayout.error =
        (validationResult as? ValidationResult.Invalid)?.let { getString(it.messageId) }
}

fun String.hasUpperCase() = any { it.isUpperCase() }
fun String.hasLowerCase() = any { it.isLowerCase() }
fun String.hasDigits() = any { it.isDigit() }
