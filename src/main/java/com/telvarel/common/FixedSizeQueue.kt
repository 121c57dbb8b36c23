/*
 * A LinkedList that trims itself from the head after each single-element add, so it keeps at most
 * the newest limit elements.
 */
package com.telvarel.common

import java.util.LinkedList

open class FixedSizeQueue<T>(private val limit: Int) : LinkedList<T>() {
    override val size: Int
        get() = super.size

    override fun removeAt(index: Int): T {
        return super.removeAt(index)
    }

    override fun add(element: T): Boolean {
        synchronized(this) {
            super.add(element)
            // Trimming always drops from the head: with limit 3 holding [a, b, c], add(d) leaves
            // [b, c, d]; with limit 0 the list is empty after each add.
            while (size > limit) {
                super.remove()
            }
        }
        return true
    }
}
