/*
 * Calls the account validation extension functions and the forms' isValid directly, and asserts
 * either the ValidationResult or the string resource id of each failure. @Config puts a plain
 * Application in place of the app's own, so none of the app's startup runs.
 */
package com.telvarel.account

import android.app.Application
import com.telvarel.R
import com.telvarel.account.domain.validateEmail
import com.telvarel.account.domain.validateName
import com.telvarel.account.domain.validatePassword
import com.telvarel.account.presentation.SignupUserInput
import com.telvarel.account.presentation.UpdateUserInput
import com.telvarel.account.presentation.isValid
import com.telvarel.connection.presentation.ValidationResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The checks that the signup and profile forms run before anything reaches the backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountRulesTest {

    /**
     * The cast throws ClassCastException on a Valid result, so that case fails with a cast error
     * rather than an assertion.
     */
    private fun message(result: ValidationResult) = (result as ValidationResult.Invalid).messageId

    @Test
    fun namesMustNotBeBlank() {
        // A single space counts as missing, not as a name.
        assertEquals(ValidationResult.Invalid.Missing, " ".validateName())
        assertEquals(ValidationResult.Valid, "Anne".validateName())
    }

    @Test
    fun emailMustBeGivenAndWellFormed() {
        assertEquals(ValidationResult.Invalid.Missing, "".validateEmail())
        assertEquals(R.string.invalid_email, message("anne@".validateEmail()))
        assertEquals(ValidationResult.Valid, "anne@example.org".validateEmail())
    }

    @Test
    fun passwordReportsTheFirstRuleItBreaks() {
        // Abcdefg1 passes with 8 characters, an uppercase letter and a digit, so the minimum
        // length lies between 4 and 8; Ab1 breaks only the length rule.
        assertEquals(R.string.password_validation_min_length, message("Ab1".validatePassword()))
        assertEquals(R.string.password_validation_case, message("abcdefg1".validatePassword()))
        assertEquals(R.string.password_validation_digits, message("Abcdefgh".validatePassword()))
        assertEquals(ValidationResult.Valid, "Abcdefg1".validatePassword())
    }

    @Test
    fun formsAreValidOnlyWhenEveryFieldIs() {
        val signup = SignupUserInput("Anne", "Martin", "anne@example.org", "Abcdefg1", newsletterOptin = false)
        assertTrue(signup.isValid())
        // Lowercasing only the password makes the whole form invalid; the update form fails on its
        // empty second field.
        assertFalse(signup.copy(password = "abcdefg1").isValid())
        assertFalse(UpdateUserInput("Anne", "", "anne@example.org").isValid())
    }
}
