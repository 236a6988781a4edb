package se.ralrario.kash

import java.io.OutputStream

/**
 * Always throws [IllegalStateException] when [stdout], [stderr] or [stdoutBytes] or [stderrBytes] is called.
 */
public class InaccessiblePipe(private val command: String) : Pipe {

    /**
     * Throws [IllegalStateException] with [command] name in the message.
     */
    override fun stdout(): Nothing = throw IllegalStateException("cannot access stdout text of command '$command'")

    /**
     * Throws [IllegalStateException] with [command] name in the message.
     */
    override fun stderr(): Nothing = throw IllegalStateException("cannot access stderr text of command '$command'")

    /**
     * Throws [IllegalStateException] with [command] name in the message.
     */
    override fun stdoutBytes(): Nothing = throw IllegalStateException("cannot access stdout bytes of command '$command'")

    /**
     * Throws [IllegalStateException] with [command] name in the message.
     */
    override fun stderrBytes(): Nothing = throw IllegalStateException("cannot access stderr bytes of command '$command'")

    /**
     * Throws [IllegalStateException] with [command] name in the message.
     */
    override fun writeStdoutTo(stream: OutputStream): Nothing = throw IllegalStateException("cannot access stdout stream of command '$command'")

    /**
     * Throws [IllegalStateException] with [command] name in the message.
     */
    override fun writeStderrTo(stream: OutputStream): Nothing = throw IllegalStateException("cannot access stderr stream of command '$command'")

    /**
     * Throws [IllegalStateException] with [command] name in the message.
     */
    override fun swap(): Nothing = throw IllegalStateException("cannot swap inaccessible streams of command '$command'")

    /**
     * Throws [IllegalStateException] with [command] name in the message.
     */
    override fun combine(): Nothing = throw IllegalStateException("cannot combine streams of command '$command'")

    /**
     * Two inaccessible pipes are equal only when they name the same command. hasSameData is not
     * used because reading any data here throws. A pipe of any other type is never equal to this
     * one.
     */
    override fun equals(other: Any?): Boolean = other is InaccessiblePipe && other.command == command
    /**
     * Uses the same command name as equals, so equal pipes always get the same hash.
     */
    override fun hashCode(): Int = command.hashCode()
}
