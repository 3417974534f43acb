/*
 * Byte-level helpers for streamed parsing: one reads a CRLF- or LF-terminated line as ISO-8859-1
 * text, and the other finds the first index of a byte sequence in an array.
 */
package com.elnedex.filepulse.desktop

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.nio.charset.StandardCharsets

internal fun InputStream.readLineAscii(): String? {
    val out = ByteArrayOutputStream()
    while (true) {
        val value = read()
        // Null only at end of stream with nothing read, so a final line without '\n' is still
        // returned.
        if (value == -1 && out.size() == 0) return null
        when (value) {
            -1, '\n'.code -> return out.toString(StandardCharsets.ISO_8859_1.name())
            '\r'.code -> Unit
            else -> out.write(value)
        }
    }
}

internal fun ByteArray.find(needle: ByteArray): Int {
    if (needle.isEmpty()) return 0
    // If the needle is longer the range is empty, e.g. size 3 and needle 5 gives 0..-2, returning
    // -1.
    for (start in 0..(size - needle.size)) {
        var matches = true
        for (offset in needle.indices) {
            if (this[start + offset] != needle[offset]) {
                matches = false
                break
            }
        }
        if (matches) return start
    }
    return -1
}
