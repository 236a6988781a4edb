/*
 * Wraps another executor, passing each call through unchanged and recording the command,
 * arguments, current env and resulting pipe.
 */
package se.ralrario.kash

import se.ralrario.kash.cmds.env

internal class RecordableCommandExecutor(private val inner: CommandExecutor) : CommandExecutor {

    private val executedCommands = mutableListOf<CommandRecord>()

    fun listExecutedCommands(): List<CommandRecord> = executedCommands

    override fun execute(incoming: Pipe, command: String, args: List<String>, shellLinePrefix: ByteArray): Pipe {
        val output = inner.execute(incoming, command, args, shellLinePrefix)
        // Only runs once inner returns, so a call that throws is never recorded.
        executedCommands.add(CommandRecord(command, args, env, output))
        return output
    }
}
