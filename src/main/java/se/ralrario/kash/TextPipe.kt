/*
 * Pipe over already captured stdout and stderr strings, encoded with the given charset.
 */
package se.ralrario.kash

import java.io.OutputStream
import java.nio.charset.Charset

internal class TextPipe(
    private val stdout: String,
    private val stderr: String,
    private val charset: Charset,
) : Pipe {
    /**
     * Only stdout() and stdoutBytes() drop trailing newlines; writeStdoutTo writes stdout
     * unchanged, and stderr is never trimmed.
     */
    override fun stdout() = stdout.trimEnd('\n')

    override fun stderr() = stderr

    override fun stdoutBytes() = stdout.trimEnd('\n').toByteArray(charset)

    override fun stderrBytes() = stderr.toByteArray(charset)

    override fun writeStdoutTo(stream: OutputStream) {
        val writer = stream.writer(charset)
        writer.write(stdout)
        writer.flush()
    }

    override fun writeStderrTo(stream: OutputStream) {
        val writer = stream.writer(charset)
        writer.write(stderr)
        writer.flush()
    }

    override fun swap(): TextPipe = TextPipe(stderr, stdout, charset)

    /**
     * stdout comes before stderr, and the new stderr is empty.
     */
    override fun combine(): TextPipe = TextPipe(stdout + stderr, "", charset)

    override fun equals(other: Any?): Boolean = other is Pipe && hasSameData(this, other)

    override fun hashCode(): Int = dataHashCode(this)
}
