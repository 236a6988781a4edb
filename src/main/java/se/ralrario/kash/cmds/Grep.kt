/*
 * Wraps grep as a Pipe stage. The top-level grep starts from EmptyPipe, while Pipe.grep runs grep
 * through execute with the receiver pipe, so it can follow an earlier stage.
 */
package se.ralrario.kash.cmds

import se.ralrario.kash.EmptyPipe
import se.ralrario.kash.Pipe
import se.ralrario.kash.buildArgs
import se.ralrario.kash.execute

fun grep(
    patterns: String,
    vararg files: String,
    recursive: Boolean = false,
    ignoreCase: Boolean = false,
    invertMatch: Boolean = false,
    filesWithMatches: Boolean = false
): Pipe = EmptyPipe.grep(patterns, *files, recursive = recursive, ignoreCase = ignoreCase, invertMatch = invertMatch, filesWithMatches = filesWithMatches)

fun Pipe.grep(
    patterns: String,
    vararg files: String,
    recursive: Boolean = false,
    ignoreCase: Boolean = false,
    invertMatch: Boolean = false,
    filesWithMatches: Boolean = false
): Pipe {
    val cmdArgs = buildArgs {
        option("--recursive", recursive)
        option("--ignore-case", ignoreCase)
        option("--invert-match", invertMatch)
        option("--files-with-matches", filesWithMatches)
        // The pattern goes after every option and before the file list; with no files, grep itself
        // reads standard input.
        positional(patterns)
        positional(files)
    }

    return execute(this, "grep", cmdArgs)
}
