/*
 * Log tag constant for splash code; JvmName fixes the generated class name.
 */
@file:JvmName("SplashScreenViewModelKt")

package com.telvarel.splash

const val SPLASH_LOG = "SPLASH"
