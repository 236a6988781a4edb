/*
 * Runs mv with exactly one source and one destination, in that order, and returns the Pipe.
 */
package se.ralrario.kash.cmds

import se.ralrario.kash.Pipe
import se.ralrario.kash.buildArgs
import se.ralrario.kash.execute

fun mv(source: String, dest: String): Pipe {
    val args = buildArgs {
        positional(source)
        positional(dest)
    }
    return execute("mv", args)
}
