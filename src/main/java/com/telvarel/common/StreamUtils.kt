/*
 * Reads a whole stream as text, decoding with the platform default charset, and closes the
 * caller's stream after the last line.
 */
package com.telvarel.common

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

@Throws(IOException::class)
fun convertInputStreamToString(inputStream: InputStream): String {
    val bufferedReader = BufferedReader(InputStreamReader(inputStream))
    var line: String?
    val result = StringBuilder()
    // readLine strips line terminators and nothing is appended between lines, so "a\nb" comes back
    // as "ab".
    while (bufferedReader.readLine().also { line = it } != null) {
        result.append(line)
    }

    inputStream.close()
    return result.toString()
}
