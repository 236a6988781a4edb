package se.ralrario.kash

import java.io.IOException
import java.io.OutputStream

sealed interface Pipe {

    fun stdout(): String

    fun stderr(): String

    fun stdoutBytes(): ByteArray

    fun stderrBytes(): ByteArray

    /**
     * Redirection and process stdin both go through this.
     */
    fun writeStdoutTo(stream: OutputStream)

    fun writeStderrTo(stream: OutputStream)
    fun swap(): Pipe

    @Throws(IOException::class)
    fun combine(): Pipe
}

fun utf8Pipe(stdout: String, stderr: String = ""): Pipe = TextPipe(stdout, stderr, Charsets.UTF_8)

/** Compares the stdout and stderr bytes of both pipes. */
internal fun hasSameData(p1: Pipe, p2: Pipe): Boolean {
    if (!p1.stdoutBytes().contentEquals(p2.stdoutBytes())) {
        return false
    }
    return p1.stderrBytes().contentEquals(p2.stderrBytes())
}

/** Hashes the same bytes that [hasSameData] compares, so equal pipes get equal hash codes. */
internal fun dataHashCode(p: Pipe): Int = 31 * p.stdoutBytes().contentHashCode() + p.stderrBytes().contentHashCode()
