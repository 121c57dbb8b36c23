/*
 * Holds the intent extra key shared by ConnectionActivity's launchers and reader.
 */
@file:JvmName("ConnectionActivityKt")

package com.telvarel.connection.presentation

const val ORIGIN = "ORIGIN"
