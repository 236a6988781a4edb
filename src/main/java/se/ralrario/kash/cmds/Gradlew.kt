/*
 * Runs the project-local ./gradlew script with arguments built from Kotlin parameters and returns
 * its Pipe.
 */
package se.ralrario.kash.cmds

import se.ralrario.kash.Pipe
import se.ralrario.kash.buildArgs
import se.ralrario.kash.execute

fun gradlew(
    vararg task: GradleTask,
    projProps: Map<String, String> = emptyMap(),
    noDaemon: Boolean = false,
    noWatchFs: Boolean = false,
    info: Boolean = false,
    stacktrace: Boolean = false,
    noConfigurationCache: Boolean = false
): Pipe {
    val args = buildArgs {
        // Each map entry becomes one -Pkey=value argument, e.g. "env" to "prod" gives -Penv=prod.
        projProps.forEach { (k, v) ->
            positional("-P$k=$v")
        }
        option("--no-daemon", noDaemon)
        option("--no-watch-fs", noWatchFs)
        option("--info", info)
        option("--stacktrace", stacktrace)
        option("--no-configuration-cache", noConfigurationCache)
        task.forEach { t ->
            if (t is GradleTask.named) {
                positional(t.name)
            } else {
                positional(t::class.simpleName)
            }
        }
    }
    return execute("./gradlew", args)
}
