/*
 * Empty view state for view models that hold no state.
 */
package com.telvarel.common.presentation

object NullState : BaseViewState
