/*
 * Runs a block of commands as one remote invocation. The block is recorded rather than run, the
 * records are turned into remote arguments, and the result is executed once through execute with a
 * coloured target prefix. A thread-local flag rejects nested calls on the same thread.
 * buildCommandString chains records with && and quotes values, and formatShellPrefix gives each
 * distinct prefix a colour in rotation.
 */
package se.ralrario.kash

internal fun executeAsSingleRemoteCommand(
    pipe: Pipe,
    scopeFlag: ThreadLocal<Boolean>,
    remote: String,
    commands: () -> Unit,
    buildRemoteArgs: (List<CommandRecord>) -> List<String>,
    target: String,
    localArgBlock: ArgBuilder.() -> Unit,
): Pipe {
    // The flag is per thread, so only nesting on the same thread is rejected.
    if (scopeFlag.get()) {
        error("nested $remote sessions aren't supported at this point")
    }
    scopeFlag.set(true)
    try {
        // commands runs under mock, which collects CommandRecords; each command gets an
        // InaccessiblePipe rather than real output.
        val commandRecords = mock({ cmd -> InaccessiblePipe(cmd) }, commands)
        val localArgs = buildArgs(localArgBlock)
        val remoteArgs = buildRemoteArgs(commandRecords)
        return execute(pipe, remote, localArgs + remoteArgs, formatShellPrefix(target))
    } finally {
        // Reset in finally so a failing block or execute does not leave the thread blocked for
        // later sessions.
        scopeFlag.set(false)
    }
}

internal fun buildCommandString(commandRecords: List<CommandRecord>) = buildString {
    commandRecords.forEachIndexed { index, commandRecord ->
        if (index > 0)
            append(" && ")
        commandRecord.env.forEach { (k, v) ->
            append(k)
            // Values that are alphanumeric, slash or dash go unquoted; anything else is
            // double-quoted after escaping.
            if (v.isAlphanumericSlashOrDash()) {
                append('='); append(v); append(' ')
            } else {
                append("=\"")
                append(v.escapeDoubleQuotes())
                append("\" ")
            }
        }
        append(commandRecord.command)
        commandRecord.args.forEach {
            if (it.isAlphanumericSlashOrDash()) {
                append(' ')
                append(it)
            } else {
                append(" \"")
                append(it.escapeDoubleQuotes())
                append('"')
            }
        }
    }
}

private fun String.escapeDoubleQuotes() = buildString {
    for (c in this@escapeDoubleQuotes) {
        // Backslash, quote, dollar and backtick keep a special meaning inside shell double quotes,
        // so each gets a backslash: a"b becomes a\"b.
        if (c == '\\' || c == '"' || c == '$' || c == '`')
            append('\\')
        append(c)
    }
}

private val prefixColors = listOf(
    AnsiColor.GREEN,
    AnsiColor.YELLOW,
    AnsiColor.BLUE,
    AnsiColor.MAGENTA
)

private val prefixColorMap = mutableMapOf<String, String>()

internal fun formatShellPrefix(prefix: String, colorMap: MutableMap<String, String> = prefixColorMap): ByteArray =
    synchronized(colorMap) {
        // The colour comes from how many prefixes are already mapped, so the first and fifth
        // distinct prefixes both get GREEN, and a repeated prefix keeps its first colour.
        colorMap.getOrPut(prefix) { prefixColors[colorMap.size % prefixColors.size] }
    }.let { "$it${prefix}> ${AnsiColor.RESET}".toByteArray(CHARSET) }
