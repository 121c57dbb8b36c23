/*
 * Holds a single file-private integer constant set to zero.
 */
package com.telvarel.settings

private const val AT_BEST = 0
