/*
 * Gives every setting enum a stored key, so presence checks work regardless of type.
 */
package com.telvarel.settings

interface Setting {
    val key: String
}
