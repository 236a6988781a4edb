/*
 * Keeps one environment-variable map per thread. env(vars) merges vars over it while the block
 * runs, then restores the previous map even if the block throws.
 */
package se.ralrario.kash.cmds

import se.ralrario.kash.Pipe
import se.ralrario.kash.execute

fun env(): Pipe =
    execute("env", listOf())

fun <T> env(vars: Map<String, String>, commands: () -> T): T {
    require(vars.keys.all { it.none { c -> c.isWhitespace() } }) {
        "env-vars names ${vars.keys} mustn't contain whitespace"
    }
    val currentEnv = envScope.get()
    // Keys from vars win over same-named outer keys, e.g. outer A=1 with vars A=2 gives A=2 inside
    // the block.
    envScope.set(currentEnv + vars)
    try {
        return commands()
    } finally {
        envScope.set(currentEnv)
    }
}

private val envScope = object : ThreadLocal<Map<String, String>>() {
    override fun initialValue() = emptyMap<String, String>()
}

val env: Map<String, String> get() = envScope.get()
