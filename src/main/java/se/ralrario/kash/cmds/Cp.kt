/*
 * Runs `cp` from source to dest, putting -R before both paths only when recursive is true.
 */
package se.ralrario.kash.cmds

import se.ralrario.kash.Pipe
import se.ralrario.kash.buildArgs
import se.ralrario.kash.execute

fun cp(source: String, dest: String, recursive: Boolean = false): Pipe =
    execute("cp", buildArgs {
        option("-R", recursive)
        positional(source)
        positional(dest)
    })
