/*
 * Tag strings for view, drawing and navigation log messages.
 */
package com.telvarel.common.presentation

const val VIEW_LOG = "VIEW"
const val DRAW_LOG = "DRAW"
const val NAVIGATION_LOG = "NAVIGATION"
