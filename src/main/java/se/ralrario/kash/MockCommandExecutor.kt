/*
 * Returns setup's Pipe for the command name alone, ignoring the args, the incoming input and the
 * prefix.
 */
package se.ralrario.kash

internal class MockCommandExecutor(private val setup: (command: String) -> Pipe): CommandExecutor {
    override fun execute(incoming: Pipe, command: String, args: List<String>, shellLinePrefix: ByteArray): Pipe = setup(command)
}
