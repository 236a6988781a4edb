/*
 * Builds argument lists for git rev-parse, show and tag, runs them through execute and returns the
 * resulting Pipe. toOptionValue converts a GitDateFormat into the value for --date.
 */
package se.ralrario.kash.cmds

import se.ralrario.kash.Pipe
import se.ralrario.kash.buildArgs
import se.ralrario.kash.execute

/**
 * Kinds with a local flag get -local before any colon, e.g. ISO(true) gives iso-local and
 * Custom("x", true) gives format-local:x.
 */
private fun toOptionValue(format: GitDateFormat): String {
    val localSuffix: (Boolean) -> String = { if (it) "-local" else "" }
    return when (format) {
        GitDateFormat.Relative -> "relative"
        GitDateFormat.Local -> "local"
        is GitDateFormat.ISO -> "iso${localSuffix(format.local)}"
        is GitDateFormat.ISOStrict -> "iso-strict${localSuffix(format.local)}"
        is GitDateFormat.RFC -> "rfc${localSuffix(format.local)}"
        GitDateFormat.Short -> "short"
        is GitDateFormat.Raw -> "raw${localSuffix(format.local)}"
        is GitDateFormat.Human -> "human${localSuffix(format.local)}"
        GitDateFormat.Unix -> "unix"
        is GitDateFormat.Custom -> "format${localSuffix(format.local)}:${format.format}"
        is GitDateFormat.Default -> "default${localSuffix(format.local)}"
    }
}

fun gitRevParse(args: Array<String>, short: Boolean = false): Pipe {
    val cmdArgs = buildArgs {
        positional("rev-parse")
        option("--short", short)
        positional(args)
    }
    return execute("git", cmdArgs)
}

fun gitShow(
    objects: Array<String>,
    format: String? = null,
    noPatch: Boolean = false,
    dateFormat: GitDateFormat? = null
): Pipe {
    val cmdArgs = buildArgs {
        positional("show")
        optionWithEqualSign("--format", format)
        option("--no-patch", noPatch)
        // toOptionValue runs only when dateFormat is non-null; a null dateFormat passes null on.
        optionWithEqualSign("--date", dateFormat?.let { toOptionValue(it) })
        // Objects are added after all options, so they follow the flags on the command line.
        positional(objects)
    }
    return execute("git", cmdArgs)
}

fun gitTag(pointsAt: String? = null): Pipe {
    val cmdArgs = buildArgs {
        positional("tag")
        option("--points-at", pointsAt)
    }
    return execute("git", cmdArgs)
}
