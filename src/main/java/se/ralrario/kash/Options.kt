package se.ralrario.kash

internal const val KASH_OPTS = "KASH_OPTS"

const val KASH_OPTS_XTRACE = "xtrace"
const val KASH_OPTS_DRYRUN = "dryrun"

// There's no ANSI escape to reset only the latest color,
// so the trace is printed in cyan and fully reset around quotes and at the end
private const val XTRACE_COLOR = AnsiColor.CYAN

/**
 * The variables a command runs with, as held by [se.ralrario.kash.cmds.env].
 */
internal typealias Env = Map<String, String>

internal var shellOptions: Set<String>
    get() {
        // The system property is read before the environment, so setting shellOptions overrides
        // KASH_OPTS inside this JVM; with neither set, the option set is empty.
        return (System.getProperty(KASH_OPTS) ?: System.getenv(KASH_OPTS) ?: "")
            .split(' ')
            .filterNot { it.isBlank() }
            .map { it.lowercase() }
            .toSet()
    }
    set(opts) {
        // Blanks are dropped and the rest is joined with single spaces, the form the getter
        // splits on.
        System.setProperty(KASH_OPTS,
            opts
                .filterNot { it.isBlank() }
                .sorted()
                .joinToString(" ")
            )
    }

internal fun maybePrintXtrace(command: String, args: List<String>, env: Env) {
    if (hasXtrace()) System.err.println(formatXtrace(command, args, env))
}

private fun hasXtrace(): Boolean {
    return shellOptions.contains(KASH_OPTS_XTRACE)
}

internal fun isDryRunning(): Boolean {
    return shellOptions.contains(KASH_OPTS_DRYRUN)
}

/*
Outputs a line for this command in the following format:
```
+ env1=val1 env2=val2 ... envN=valN command arg1 arg2 ... argN
```
where env values and args that aren't made up only of alphanumerics, slashes and dashes
are surrounded with single quotes.
 */
internal fun formatXtrace(command: String, args: List<String>, env: Env): String {
    val builder = StringBuilder()
    builder.append(XTRACE_COLOR)
    builder.append('+')
    for ((key, value) in env.entries) {
        builder.append(' ').append(key).append('=')
        appendQuoted(builder, value)
    }
    builder.append(' ').append(command)
    for (a in args) {
        builder.append(' ')
        appendQuoted(builder, a)
    }
    builder.append(AnsiColor.RESET)
    return builder.toString()
}

private fun appendQuoted(builder: StringBuilder, s: String) {
    if (s.isAlphanumericSlashOrDash()) {
        builder.append(s)
    } else {
        // The color is reset so the quotes print uncolored, then restored for the value and for
        // the text after it.
        builder.append(AnsiColor.RESET)
        builder.append('\'')
        builder.append(XTRACE_COLOR)
        builder.append(s)
        builder.append(AnsiColor.RESET)
        builder.append('\'')
        builder.append(XTRACE_COLOR)
    }
}
