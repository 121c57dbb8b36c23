/*
 * Returns the string from OpenUDID.getTelvarelUDID() unchanged to common code.
 */
package com.telvarel.common

import com.telvarel.OpenUDID

fun getDeviceId(): String {
    return OpenUDID.getTelvarelUDID()
}
