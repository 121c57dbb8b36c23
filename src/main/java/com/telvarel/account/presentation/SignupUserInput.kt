/*
 * Holds the signup form data; toLoginUserInput keeps only the email and password, for a login
 * request.
 */
package com.telvarel.account.presentation

import com.telvarel.connection.login.presentation.LoginUserInput

data class SignupUserInput(
    override val firstName: String,
    override val lastName: String,
    override val email: String,
    val password: String,
    val newsletterOptin: Boolean
) : AccountUserInput {

    fun toLoginUserInput(): LoginUserInput = LoginUserInput(email, password)

}
