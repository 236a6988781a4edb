/*
 * Unit tests for the output and formatting helpers, using fixed input and no processes. They cover
 * per-line prefixing across chunks and the quoting used in remote command strings and xtrace. They
 * also cover prefix colour assignment and how the charset is picked from locale variables.
 */
package se.ralrario.kash

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse

class RulesTest {

    @Test
    fun `writeToShell prefixes each line, also across chunk boundaries`() {
        val bytes = ByteArrayOutputStream()
        var atLineStart = true
        // The returned flag carries over between calls. "a" ends mid-line, so "b" gets no prefix,
        // and the empty line between two newlines still gets ">".
        for (chunk in listOf("a", "b\nc\n", "\nd")) {
            atLineStart = writeToShell(PrintStream(bytes, true), chunk.toByteArray(), chunk.length, atLineStart, ">".toByteArray())
        }
        assertEquals(">ab\n>c\n>\n>d", bytes.toString())
        assertFalse(atLineStart)
    }

    @Test
    fun `buildCommandString quotes values and arguments that aren't plain, escaping what the shell expands`() {
        // p/-_.+1 uses only allowed characters, so it stays bare. The empty argument and the empty
        // value E become "", and inside double quotes each of " \ $ ` gets a backslash.
        val record = CommandRecord("echo", listOf("p/-_.+1", "", "a \"b\\c\$d`e"), mapOf("K" to "v", "E" to ""), EmptyPipe)
        assertEquals("K=v E=\"\" echo p/-_.+1 \"\" \"a \\\"b\\\\c\\\$d\\`e\"", buildCommandString(listOf(record)))
    }

    @Test
    fun `formatXtrace quotes values and arguments that aren't plain`() {
        val (c, r) = "\u001B[36m" to "\u001B[0m"
        // Arguments that need quoting get single quotes, with the colour reset around each quote
        // mark. removeSuffix drops the final reset.
        assertEquals("$c+ K=$r'${c}v w$r'$c cmd a $r'$c$r'$c", formatXtrace("cmd", listOf("a", ""), mapOf("K" to "v w")).removeSuffix(r))
    }

    @Test
    fun `formatShellPrefix keeps a target's colour and cycles through four`() {
        val colors = mutableMapOf<String, String>()
        // A fresh map keeps the colour assignment local to this test. a keeps green on reuse, and
        // e, the fifth distinct target, wraps back to green after four colours.
        val prefixes = listOf("a", "b", "a", "c", "d", "e").map { formatShellPrefix(it, colors).toString(CHARSET) }
        assertEquals(listOf(
            "${AnsiColor.GREEN}a> ${AnsiColor.RESET}",
            "${AnsiColor.YELLOW}b> ${AnsiColor.RESET}",
            "${AnsiColor.GREEN}a> ${AnsiColor.RESET}",
            "${AnsiColor.BLUE}c> ${AnsiColor.RESET}",
            "${AnsiColor.MAGENTA}d> ${AnsiColor.RESET}",
            "${AnsiColor.GREEN}e> ${AnsiColor.RESET}",
        ), prefixes)
    }

    @Test
    fun `getCurrentCharset takes the first non-blank locale's encoding, else UTF-8`() {
        assertEquals(Charsets.ISO_8859_1, getCurrentCharset("en_US.iso-8859-1", "sv_SE.UTF-16", null))
        // A blank first value is skipped, so the second one decides.
        assertEquals(Charsets.UTF_16, getCurrentCharset(" ", "sv_SE.UTF-16", "C"))
        assertEquals(Charsets.US_ASCII, getCurrentCharset(null, null, "C.US-ASCII"))
        // A name with no dot, one with extra dots, an unknown encoding and null all give UTF-8.
        for (locale in listOf("C", "a.b.c", "en_US.nonesuch", null)) {
            assertEquals(Charsets.UTF_8, getCurrentCharset(null, null, locale))
        }
        // CHARSET must equal the result for LC_ALL, LC_CTYPE and LANG taken in that order.
        assertEquals(getCurrentCharset(System.getenv("LC_ALL"), System.getenv("LC_CTYPE"), System.getenv("LANG")), CHARSET)
    }
}
