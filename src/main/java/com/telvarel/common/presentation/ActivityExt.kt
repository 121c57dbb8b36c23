/*
 * Helpers that collect a Flow in the host's lifecycleScope, passing each value to callback while
 * the lifecycle is at least CREATED or STARTED; repeatOnLifecycle cancels collection below that
 * state and starts a new collect once it is reached again.
 */
package com.telvarel.common.presentation

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Each helper returns the launched Job, and cancelling it ends collection for good.
 */
fun <T> AppCompatActivity.launchCreated(flow: Flow<T>, callback: (T) -> Unit) = lifecycleScope.launch {
    lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
        flow.collect { callback(it) }
    }
}

fun <T> AppCompatActivity.launchStarted(flow: Flow<T>, callback: (T) -> Unit) = lifecycleScope.launch {
    lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
        flow.collect { callback(it) }
    }
}

/**
 * Fragment versions follow the fragment's own lifecycle and scope, not its view's.
 */
fun <T> Fragment.launchStarted(flow: Flow<T>, callback: (T) -> Unit) = lifecycleScope.launch {
    lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
        flow.collect { callback(it) }
    }
}

fun <T> Fragment.launchCreated(flow: Flow<T>, callback: (T) -> Unit) = lifecycleScope.launch {
    lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
        flow.collect { callback(it) }
    }
}
