/*
 * The result of checking a form field: Valid, or Invalid carrying a string resource id, which is
 * either the fixed required-input message or one supplied by the caller.
 */
package com.telvarel.connection.presentation

import com.telvarel.R

sealed class ValidationResult {
    object Valid : ValidationResult()

    sealed class Invalid(val messageId: Int) : ValidationResult() {
        object Missing : Invalid(
            R.string.common_form_input_required,
        )

        class Other(
            messageId: Int,
        ) : Invalid(messageId)
    }
}
