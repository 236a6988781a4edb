package se.ralrario.kash.cmds

import kotlin.system.exitProcess
import se.ralrario.kash.EmptyPipe
import se.ralrario.kash.Pipe
import se.ralrario.kash.buildArgs
import se.ralrario.kash.maybeMock
import se.ralrario.kash.maybePrintXtrace

/**
 * Exit terminates the current process with the exit code given at [code].
 * When mocked, an [ExitException] is thrown instead.
 */
fun exit(code: Int = 0): Nothing {
    val mocked = maybeMock(EmptyPipe, "exit", buildArgs {
        positional(code)
    })
    // When mocked, the process keeps running and no xtrace is printed.
    if (mocked != null) {
        throw ExitException(code)
    }
    // Trace first; nothing runs after exitProcess.
    maybePrintXtrace("exit", listOf("$code"), env)
    exitProcess(code)
}
