/*
 * Finds the running script from the sun.java.command property, once and lazily, and returns its
 * absolute normalized path, failing if it cannot be parsed or does not exist.
 */
package se.ralrario.kash

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

internal val SCRIPT_PATH by lazy { resolveScriptPath(System.getProperty("sun.java.command")) }

internal fun resolveScriptPath(javaCommandStr: String?): Path {
    val pathStr = javaCommandStr
        ?.split(' ')
        ?.let {
            when (it.firstOrNull()) {
                "org.jetbrains.kotlin.runner.Main" -> it.getOrNull(1)
                "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler" ->
                    it.dropWhile { arg -> arg != "-script" }.getOrNull(1)

                else -> null
            }
        }
        ?: error("could not extract script from command: $javaCommandStr")

    val path = Paths.get(pathStr)
    if (!Files.exists(path))
        error("script file at path '$pathStr' doesn't exist, where the path is extracted from command: $javaCommandStr")

    return path.toAbsolutePath().normalize()
}
