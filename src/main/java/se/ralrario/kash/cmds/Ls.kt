/*
 * Runs ls with the -a, -l and -R switches selected by its Boolean parameters, followed by any
 * given paths, and returns the Pipe.
 */
package se.ralrario.kash.cmds

import se.ralrario.kash.Pipe
import se.ralrario.kash.buildArgs
import se.ralrario.kash.execute

fun ls(
    vararg file: String,
    all: Boolean = false, // -a
    longListing: Boolean = false, // -l
    recursive: Boolean = false, // -R
): Pipe {
    val args = buildArgs {
        option("-a", all)
        option("-l", longListing)
        option("-R", recursive)
        positional(file)
    }
    return execute("ls", args)
}
