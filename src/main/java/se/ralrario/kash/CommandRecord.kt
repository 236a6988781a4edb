package se.ralrario.kash

/**
 * A record of a command that was executed, matches argument to [CommandExecutor.execute].
 */
public data class CommandRecord(
    /**
     * Name of the command, e.g. "echo".
     */
    val command: String,

    /**
     * The command arguments, e.g. ["hello", "world"].
     */
    val args: List<String>,

    /**
     * The environment variables that were used to execute the command.
     */
    val env: Map<String, String>,

    /**
     * The output of the command.
     */
    val output: Pipe
)
