package se.ralrario.kash

import java.io.OutputStream

/**
 * Singleton used to create streams for testing or as a starting point for scripts.
 *
 * Usage example:
 *
 * ```kotlin
 * run {
 *     EmptyPipe.execute("echo", listOf("my first kash script"))
 * }
 * ```
 */
public object EmptyPipe: Pipe {

    /**
     * stdout is always an empty string.
     */
    override fun stdout(): String = ""

    /**
     * stderr is always an empty string.
     */
    override fun stderr(): String = ""

    /**
     * stdout bytes is always an empty array.
     */
    override fun stdoutBytes(): ByteArray = emptyByteArray

    /**
     * stderr bytes is always an empty array.
     */
    override fun stderrBytes(): ByteArray = emptyByteArray

    /**
     * Writes nothing to the stream.
     */
    override fun writeStdoutTo(stream: OutputStream) {
    }

    /**
     * Writes nothing to the stream.
     */
    override fun writeStderrTo(stream: OutputStream) {
    }

    /**
     * Does nothing.
     */
    override fun swap(): EmptyPipe = this

    /**
     * Does nothing.
     */
    override fun combine(): EmptyPipe = this

    /**
     * Entirely based on [hasSameData].
     */
    override fun equals(other: Any?): Boolean = other is Pipe && hasSameData(this, other)

    override fun hashCode(): Int = dataHashCode(this)

    /**
     * One zero-length array is shared by stdoutBytes and stderrBytes. It has no elements, so a
     * caller cannot change what later calls return.
     */
    private val emptyByteArray = ByteArray(0)

}
