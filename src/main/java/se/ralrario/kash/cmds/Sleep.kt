/*
 * Runs sleep for a Kotlin Duration and returns the Pipe.
 */
package se.ralrario.kash.cmds

import kotlin.time.Duration
import kotlin.time.DurationUnit

import se.ralrario.kash.Pipe
import se.ralrario.kash.buildArgs
import se.ralrario.kash.execute

fun sleep(duration: Duration): Pipe {
    val args = buildArgs {
        // INFINITE maps to the word infinity, zero or a negative duration to 0, and anything else
        // to fractional seconds, e.g. 1500 ms gives 1.5.
        when {
            duration >= Duration.INFINITE -> {
                positional("infinity")
            }

            duration <= Duration.ZERO -> {
                positional(0)
            }

            else -> {
                val seconds = duration.toDouble(DurationUnit.SECONDS)
                positional(seconds)
            }
        }
    }

    return execute("sleep", args)
}
