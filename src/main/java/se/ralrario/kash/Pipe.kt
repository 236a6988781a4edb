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
    fun writeStdoutTo(stream: OutputStream);

    fun writeStderrTo(stream: OutputStream);
    fun swap(): Pipe

    @Throws(IOException::class)
    fun combine(): Pipe
}
