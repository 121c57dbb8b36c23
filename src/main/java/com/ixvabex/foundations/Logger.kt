/*
 * Forwards debug, info, warning and error text to Android Log under the tag "FOUNDATIONS - " plus
 * the constructor tag, so "API" logs as "FOUNDATIONS - API".
 */
package com.ixvabex.foundations

import android.util.Log

/**
 * Small wrapper around Android [Log].
 */
public class Logger(private val logtag: String) {
    public fun d(text: String) {
        Log.d("FOUNDATIONS - $logtag", text)
    }

    public fun i(text: String) {
        Log.i("FOUNDATIONS - $logtag", text)
    }

    public fun w(text: String) {
        Log.w("FOUNDATIONS - $logtag", text)
    }

    public fun e(text: String) {
        Log.e("FOUNDATIONS - $logtag", text)
    }
}
