/*
 * Marker type that bounds the state parameter of BaseViewModel.
 */
package com.telvarel.common.presentation

interface BaseViewState
