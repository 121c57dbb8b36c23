/*
 * Forwards process-wide start and stop events to one optional listener. It registers itself with
 * the process lifecycle on first access and delivers each event from a default-dispatcher
 * coroutine.
 */
package com.telvarel.common.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ForegroundObserver: DefaultLifecycleObserver {
	private val coroutineScope = CoroutineScope(Dispatchers.Default)

    init {
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        lifecycle.addObserver(this)
    }

    /**
     * Read when each launched coroutine runs, not when the lifecycle event fires.
     */
    var listener: AppFocusListener? = null

    override fun onStart(owner: LifecycleOwner) {
        coroutineScope.launch {
			listener?.onAppInForeground()
		}
    }

    override fun onStop(owner: LifecycleOwner) {
        coroutineScope.launch {
			listener?.onAppInBackground()
		}
    }
}
