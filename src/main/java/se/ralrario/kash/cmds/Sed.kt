/*
 * Runs sed with a script over the given files, optionally editing them in place, and returns the
 * Pipe.
 */
package se.ralrario.kash.cmds

import se.ralrario.kash.ArgBuilder
import se.ralrario.kash.Pipe
import se.ralrario.kash.buildArgs
import se.ralrario.kash.execute
import se.ralrario.kash.isMac

fun sed(
    script: String,
    files: Array<String>,
    inPlace: String? = null
): Pipe {
    val cmdArgs = buildArgs {
        addInPlaceArgs(this, inPlace)
        positional(script)
        positional(files)
    }
    return execute("sed", cmdArgs)
}

private fun addInPlaceArgs(builder: ArgBuilder, inPlace: String?) {
    // A null inPlace adds nothing, and an empty string means in-place editing with no backup. Any
    // other value is glued to -i as a backup suffix, e.g. ".bak" gives -i.bak.
    inPlace?.let {
        when (inPlace) {
            "" -> {
                // GNU uses `-i`
                // Macos requires the additional empty string argument
                if (isMac()) {
                    builder.positional("-i")
                    builder.positional("")
                } else {
                    builder.positional("-i")
                }
            }

            else -> builder.positional("-i$inPlace")
        }
    }
}
