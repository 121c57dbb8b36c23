/*
 * An empty marker that bounds the action type parameter of the base screens.
 */
package com.telvarel.common.presentation

interface BaseViewAction
