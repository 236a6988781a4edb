/*
 * Runs which on one or more program names, with the first name required and the rest taken from
 * the vararg, and returns the resulting Pipe.
 */
package se.ralrario.kash.cmds

import se.ralrario.kash.Pipe
import se.ralrario.kash.buildArgs
import se.ralrario.kash.execute

fun which(programName: String, vararg programNames: String): Pipe {
    val cmdArgs = buildArgs {
        positional(programName)
        positional(programNames)
    }
    return execute("which", cmdArgs)
}
