/*
 * Declares an empty class with no fields or methods.
 */
package com.telvarel.common.presentation

class UiState {
}
