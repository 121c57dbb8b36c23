/*
 * Declares two file-private integer constants, 1 and 2.
 */
package com.telvarel.maps.presentation

private const val CATEGORY = 1

private const val MAP = 2
