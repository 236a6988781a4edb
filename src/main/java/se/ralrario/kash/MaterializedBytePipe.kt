package se.ralrario.kash

import java.io.OutputStream
import java.nio.charset.Charset

/**
 * Both outputs are held fully in memory. Only stdout is trimmed of trailing newlines when read as
 * text or bytes, and stderr is returned as written.
 */
internal class MaterializedBytePipe(
    private val stdoutStream: TrimmableByteArrayOutputStream,
    private val stderrStream: TrimmableByteArrayOutputStream,
    private val charset: Charset
) : Pipe {

    /**
     * Returns the stdout bytes decoded with [charset], with trailing newlines trimmed.
     */
    override fun stdout(): String = stdoutStream.toStringTrimTrailingNewlines(charset)

    /**
     * Returns the stderr bytes decoded with [charset].
     */
    override fun stderr(): String = stderrStream.toString(charset)

    /**
     * Returns the stdout bytes with trailing newlines trimmed.
     */
    override fun stdoutBytes(): ByteArray = stdoutStream.toByteArrayTrimTrailingNewlines()

    /**
     * Returns the stderr bytes.
     */
    override fun stderrBytes(): ByteArray = stderrStream.toByteArray()

    /**
     * Writes the untrimmed stdout bytes, unlike stdout() and stdoutBytes().
     */
    override fun writeStdoutTo(stream: OutputStream) {
        stdoutStream.writeTo(stream)
    }

    override fun writeStderrTo(stream: OutputStream) {
        stderrStream.writeTo(stream)
    }

    /**
     * Swaps stdout and stderr streams without copying the bytes.
     */
    override fun swap(): MaterializedBytePipe = MaterializedBytePipe(stderrStream, stdoutStream, charset)

    /**
     * Appends stderr after stdout into a new stdout stream and leaves stderr empty.
     */
    override fun combine(): Pipe {
        // The initial capacity covers both outputs. For example, 10 stdout bytes and 4 stderr
        // bytes give 14.
        val newStdoutStream = TrimmableByteArrayOutputStream(stdoutStream.size() + stderrStream.size())
        stdoutStream.writeTo(newStdoutStream)
        stderrStream.writeTo(newStdoutStream)
        // stderr gets a new empty stream, so the original streams stay unchanged.
        return MaterializedBytePipe(newStdoutStream, TrimmableByteArrayOutputStream(0), charset)
    }

    /**
     * Entirely based on [hasSameData].
     */
    override fun equals(other: Any?): Boolean = other is Pipe && hasSameData(this, other)

    override fun hashCode(): Int = dataHashCode(this)
}
