/*
 * Runs mkdir on the given directories, adding -p when parents is true, and returns the Pipe.
 */
package se.ralrario.kash.cmds

import se.ralrario.kash.Pipe
import se.ralrario.kash.buildArgs
import se.ralrario.kash.execute

fun mkdir(
    vararg directory: String,
    parents: Boolean = false, // -p
): Pipe {
    val args = buildArgs {
        option("-p", parents)
        positional(directory)
    }
    return execute("mkdir", args)
}
