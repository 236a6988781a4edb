package se.ralrario.kash

import java.io.PrintStream
import se.ralrario.kash.cmds.ExitException

/**
 * Each thread starts with a real executor. mock swaps it only for the calling thread, so commands
 * run on other threads are not intercepted.
 */
private val activeExecutor: ThreadLocal<CommandExecutor> = object : ThreadLocal<CommandExecutor>() {
    override fun initialValue(): CommandExecutor = RealCommandExecutor()
}
/**
 * single() throws if CHARSET encodes a newline as more than one byte.
 */
private val LINE_ENDING: Byte = "\n".toByteArray(CHARSET).single()

/**
 * Executes [command] with [args] using the active executor, with this [Pipe] as the incoming input.
 */
public fun Pipe.execute(command: String, args: List<String>): Pipe = activeExecutor.get().execute(this, command, args, NO_BYTES)

/**
 * Executes [command] with [args] using the active executor, with this [Pipe] as the incoming input.
 *
 * If [shellLinePrefix] is not empty, it is written at the start of each line echoed to the shell.
 */
public fun Pipe.execute(command: String, args: List<String>, shellLinePrefix: ByteArray): Pipe = activeExecutor.get().execute(this, command, args, shellLinePrefix)

/**
 * Executes [command] with [args] using the active executor, with [incoming] as the input.
 *
 * @see [Pipe.execute]
 */
@JvmName("executeFrom")
internal fun execute(incoming: Pipe, command: String, args: List<String>, shellLinePrefix: ByteArray = NO_BYTES): Pipe = incoming.execute(command, args, shellLinePrefix)

/**
 * Executes [command] with [args], starting from an [EmptyPipe].
 *
 * @see [Pipe.execute]
 */
public fun execute(command: String, args: List<String>): Pipe = EmptyPipe.execute(command, args)

internal val STDERR_COLOR: ByteArray = AnsiColor.RED.toByteArray(CHARSET)
internal val COLOR_RESET: ByteArray = AnsiColor.RESET.toByteArray(CHARSET)
internal val NO_BYTES: ByteArray = ByteArray(0)

@Suppress("NestedBlockDepth")
internal fun writeToShell(shell: PrintStream, buffer: ByteArray, bytesRead: Int, prevAtLineStart: Boolean, shellLinePrefix: ByteArray): Boolean {
    // Without a prefix the bytes pass through as they are and line starts are not tracked.
    if (shellLinePrefix.isEmpty()) {
        shell.write(buffer, 0, bytesRead)
        return false
    }
    var start = 0
    var atLineStart = prevAtLineStart

    for (i in 0 until bytesRead) {
        if (buffer[i] == LINE_ENDING) {
            if (atLineStart) {
                shell.write(shellLinePrefix)
            }
            shell.write(buffer, start, i - start + 1)
            atLineStart = true
            start = i + 1
        }
    }

    if (start < bytesRead) {
        if (atLineStart) {
            shell.write(shellLinePrefix)
            atLineStart = false
        }
        shell.write(buffer, start, bytesRead - start)
    }
    return atLineStart
}

/**
 * Executes all commands in [commands] with a fake environment.
 *
 * Takes a [mockSetup] function that for each executed command returns that commands [Pipe].
 *
 * @see [run]
 * @see [Pipe]
 */
public fun mock(
    mockSetup: (command: String) -> Pipe,
    commands: () -> Unit
): List<CommandRecord> {
    val executor = RecordableCommandExecutor(MockCommandExecutor(mockSetup))
    // The previous executor is restored in finally, so a nested or throwing mock leaves the thread
    // as it was. ExitException only ends the commands early, and the records are still returned.
    val previous = activeExecutor.get()
    activeExecutor.set(executor)
    try {
        commands()
    } catch (_: ExitException) {
        // NOOP
    } finally {
        activeExecutor.set(previous)
    }
    return executor.listExecutedCommands()
}

internal fun maybeMock(incoming: Pipe, command: String, args: List<String>): Pipe? {
    // This is null unless a mock is active on this thread, because only mock installs a
    // RecordableCommandExecutor.
    val executor = activeExecutor.get() as? RecordableCommandExecutor
    return executor?.execute(incoming, command, args, NO_BYTES)
}
