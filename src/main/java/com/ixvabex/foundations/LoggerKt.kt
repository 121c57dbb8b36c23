/*
 * Holds a file-private string equal to the prefix Logger puts on tags.
 */
package com.ixvabex.foundations

private const val FOUNDATIONS_LOG = "FOUNDATIONS"
