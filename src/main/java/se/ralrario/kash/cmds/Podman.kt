/*
 * Runs podman generate systemd for one container or pod and returns the Pipe.
 */
package se.ralrario.kash.cmds

import se.ralrario.kash.Pipe
import se.ralrario.kash.buildArgs
import se.ralrario.kash.execute

fun podmanGenerateSystemd(
    containerOrPod: String,
    name: Boolean = false,
    restartPolicy: SystemdRestartPolicy? = null,
    files: Boolean = false,
): Pipe {
    val cmdArgs = buildArgs {
        positional("generate")
        positional("systemd")
        option("--name", name)
        // A null restartPolicy is handed on as a null value here rather than being skipped.
        optionWithEqualSign("--restart-policy", restartPolicy?.value)
        option("--files", files)
        positional(containerOrPod)
    }
    return execute("podman", cmdArgs)
}
