package com.telvarel.common.presentation

/**
 * Log tag shared by the framework's flow and handler messages.
 */
const val FRAMEWORK_LOG = "FRAMEWORK"
