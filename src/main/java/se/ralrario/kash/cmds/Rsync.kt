/*
 * Wraps rsync as a Pipe stage. The top-level rsync forwards every argument to Pipe.rsync on
 * EmptyPipe, which builds the option list and calls execute with the receiver pipe.
 */
package se.ralrario.kash.cmds

import se.ralrario.kash.EmptyPipe
import se.ralrario.kash.Pipe
import se.ralrario.kash.buildArgs
import se.ralrario.kash.execute

/**
 * This parameter order must match Pipe.rsync, because the body forwards arguments by position, not
 * by name.
 */
fun rsync(
    src: String,
    dest: String,
    recursive: Boolean = false,
    delete: Boolean = false,
    filesFrom: String? = null,
    exclude: List<String> = emptyList(),
    verbose: Boolean = false,
    humanReadable: Boolean = false
): Pipe = EmptyPipe.rsync(src, dest, recursive, delete, filesFrom, exclude, verbose, humanReadable)

fun Pipe.rsync(
    src: String,
    dest: String,
    recursive: Boolean = false,
    delete: Boolean = false,
    filesFrom: String? = null,
    exclude: List<String> = emptyList(),
    verbose: Boolean = false,
    humanReadable: Boolean = false
): Pipe {
    val args = buildArgs {
        option("-r", recursive)
        option("--delete", delete)
        option("--files-from", filesFrom)
        option("--exclude", exclude)
        option("--verbose", verbose)
        option("--human-readable", humanReadable)
        positional(src)
        positional(dest)
    }
    return execute(this, "rsync", args)
}
