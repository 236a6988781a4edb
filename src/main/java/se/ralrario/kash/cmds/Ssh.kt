package se.ralrario.kash.cmds

import se.ralrario.kash.CommandRecord
import se.ralrario.kash.EmptyPipe
import se.ralrario.kash.Pipe
import se.ralrario.kash.buildArgs
import se.ralrario.kash.buildCommandString
import se.ralrario.kash.executeAsSingleRemoteCommand

/**
 * Per-thread flag handed to executeAsSingleRemoteCommand, so ssh blocks running on different
 * threads never share it.
 */
private val sshScope = ThreadLocal.withInitial { false }

/**
 * Creates a [Pipe] that starts an SSH session to [destination] and collects all registered commands executed in
 * [commands].
 *
 * ssh("MyServer") {
 *     ls("remotedir").execute()
 * }
 */
fun ssh(destination: String, commands: () -> Unit): Pipe = EmptyPipe.ssh(destination, commands)

/**
 * Maps all commands executed in [commands] to a [Pipe] that starts an SSH session to [destination] and runs all
 * commands as one SSH command.
 *
 * ls("localdir").ssh("MyServer") {
 *     ls("remotedir").execute()
 * }
 */
fun Pipe.ssh(destination: String, commands: () -> Unit): Pipe =
    executeAsSingleRemoteCommand(
        this,
        sshScope,
        "ssh",
        commands,
        ::buildRemoteArgs,
        destination,
    ) {
        positional(destination)
    }

/**
 * All recorded commands become one positional argument, so the remote side receives them as a
 * single command string.
 */
private fun buildRemoteArgs(commandRecords: List<CommandRecord>): List<String> = buildArgs {
    // With no recorded commands, nothing follows the destination.
    if (commandRecords.isNotEmpty()) {
        positional(buildCommandString(commandRecords))
    }
}
