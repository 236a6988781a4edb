/*
 * Byte buffer that can read its contents without trailing '\n' bytes, leaving the stored data
 * untouched.
 */
package se.ralrario.kash

import java.io.ByteArrayOutputStream
import java.nio.charset.Charset

internal class TrimmableByteArrayOutputStream(size: Int = 32) : ByteArrayOutputStream(size) {
    /**
     * Temporarily shrinks [count] to exclude trailing newlines instead of copying the buffer.
     */
    fun toStringTrimTrailingNewlines(charset: Charset?) = withoutTrailingNewlines {
        toString(charset)
    }

    fun toByteArrayTrimTrailingNewlines() = withoutTrailingNewlines {
        toByteArray()
    }

    private inline fun <T> withoutTrailingNewlines(fn: () -> T): T {
        // trim trailing newlines
        val originalCount = count
        count = getTrimmedTrailingNewlinesCount()
        try {
            return fn()
        } finally {
            // Restored even if fn throws, so later writes append after the original bytes.
            count = originalCount
        }
    }

    /**
     * Scans back to the last byte that is not '\n'. For "ab\n\n", count 4 gives 2, and all-newline
     * or empty content gives 0. Only '\n' counts, not '\r'.
     */
    private fun getTrimmedTrailingNewlinesCount(): Int {
        val newline: Byte = '\n'.code.toByte()
        var i = count - 1
        while (i >= 0) {
            if (buf[i] != newline)
                return i + 1
            i--
        }
        return 0
    }
}
