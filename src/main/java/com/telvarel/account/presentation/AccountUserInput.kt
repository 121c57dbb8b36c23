/*
 * Name and email fields that the validation extension functions check.
 */
package com.telvarel.account.presentation

interface AccountUserInput {
    val firstName: String
    val lastName: String
    val email: String
}
