package se.ralrario.kash

/**
 * This interface is used to intercept the execution of commands while testing.
 * It is not intended to be implemented outside of the KAsh library.
 */
interface CommandExecutor {

    /**
     * Intercepts the execution of a command (refer to [Pipe.execute]).
     *
     * If [shellLinePrefix] is not empty, it is written at the start of each line echoed to the shell.
     *
     */
    fun execute(incoming: Pipe, command: String, args: List<String>, shellLinePrefix: ByteArray): Pipe

}
