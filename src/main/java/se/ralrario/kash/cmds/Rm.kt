/*
 * Runs rm on the given files, adding -r and -f when recursive and force are set, and returns the
 * Pipe.
 */
package se.ralrario.kash.cmds

import se.ralrario.kash.Pipe
import se.ralrario.kash.buildArgs
import se.ralrario.kash.execute

fun rm(
    vararg file: String,
    recursive: Boolean = false,
    force: Boolean = false
): Pipe {
    val args = buildArgs {
        option("-r", recursive)
        option("-f", force)
        positional(file)
    }
    return execute("rm", args)
}
