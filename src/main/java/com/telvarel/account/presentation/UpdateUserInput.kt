package com.telvarel.account.presentation

/**
 * Profile form values of the account update screen.
 */
data class UpdateUserInput(
    override val firstName: String,
    override val lastName: String,
    override val email: String,
) : AccountUserInput
