package com.telvarel.pois.search

/**
 * Tag string for log calls in this file; private, so not visible outside it.
 */
private val LOG = "POI"
