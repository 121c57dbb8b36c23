/*
 * Callbacks for the app moving between foreground and background.
 */
package com.telvarel.common.lifecycle

interface AppFocusListener {
	fun onAppInForeground()
	fun onAppInBackground()
}
