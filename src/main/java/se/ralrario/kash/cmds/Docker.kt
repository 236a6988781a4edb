/*
 * Wraps docker and docker-compose CLI subcommands as functions that return a Pipe. Most of them
 * fill an argument list with the buildArgs builder and pass it to execute. dockerRun and
 * dockerExec instead go through executeAsSingleRemoteCommand. They pass a per-thread scope flag,
 * the user's commands lambda and buildRemoteArgs, which turns the recorded commands into extra
 * arguments. dockerBuild also comes as a Pipe extension, so a build can follow an upstream pipe.
 */
package se.ralrario.kash.cmds

import se.ralrario.kash.CommandRecord
import se.ralrario.kash.EmptyPipe
import se.ralrario.kash.Pipe
import se.ralrario.kash.buildArgs
import se.ralrario.kash.buildCommandString
import se.ralrario.kash.execute
import se.ralrario.kash.executeAsSingleRemoteCommand

/**
 * Each thread gets its own flag, starting at false; run and exec each have a separate flag.
 */
private val dockerRunScope = ThreadLocal.withInitial { false }
private val dockerExecScope = ThreadLocal.withInitial { false }

/**
 * Starts from EmptyPipe, so the build has no upstream pipe.
 */
fun dockerBuild(
    path: String,
    output: String? = null,
    buildArgs: Map<String, String> = emptyMap(),
    tags: List<String> = emptyList(),
): Pipe = EmptyPipe.dockerBuild(path, output, buildArgs, tags)

fun Pipe.dockerBuild(
    path: String,
    output: String? = null,
    buildArgs: Map<String, String> = emptyMap(),
    tags: List<String> = emptyList(),
): Pipe {
    val args = buildArgs {
        subcommand("build")
        option("--output", output)
        // Each entry becomes its own --build-arg, e.g. mapOf("A" to "1") gives --build-arg A=1;
        // the map's iteration order sets the argument order.
        buildArgs.forEach { (k, v) -> option("--build-arg", "$k=$v") }
        tags.forEach { option("--tag", it) }
        // The build context path goes after all options.
        positional(path)
    }
    // Passing the receiver to execute chains this command after that pipe.
    return execute(this, "docker", args)
}

fun dockerStats(noStream: Boolean = false): Pipe {
    val args = buildArgs {
        subcommand("stats")
        option("--no-stream", noStream)
    }
    return execute("docker", args)
}

fun dockerComposeUp(
    detach: Boolean = false,
    build: Boolean = false,
    removeOrphans: Boolean = false,
): Pipe {
    val args = buildArgs {
        subcommand("up")
        option("--detach", detach)
        option("--build", build)
        option("--remove-orphans", removeOrphans)
    }
    return execute("docker-compose", args)
}

fun dockerComposeDown(
    volumes: Boolean = false,
    removeOrphans: Boolean = false,
): Pipe {
    val args = buildArgs {
        subcommand("down")
        option("--volumes", volumes)
        option("--remove-orphans", removeOrphans)
    }
    return execute("docker-compose", args)
}

fun dockerPs(
    format: DockerPsFormat? = null,
    noTrunc: Boolean = false,
    quiet: Boolean = false,
    filter: DockerPsFilter = DockerPsFilter(),
): Pipe {
    val args = buildArgs {
        subcommand("ps")
        // A null format stays null; otherwise the sealed type's toString gives the value, e.g.
        // TableTemplate("{{.ID}}") yields "table {{.ID}}".
        option("--format", format?.toString())
        option("--no-trunc", noTrunc)
        option("--quiet", quiet)
        // Each accumulated filter is a separate --filter flag; the default DockerPsFilter() adds
        // none.
        filter.filters.forEach { option("--filter", it) }
    }
    return execute("docker", args)
}

fun dockerVolumeCreate(
    volume: String? = null
): Pipe {
    val args = buildArgs {
        subcommand("volume")
        subcommand("create")
        positional(volume)
    }
    return execute("docker", args)
}

/**
 * The target is the container name when one is given, otherwise the image.
 */
fun dockerRun(
    image: String,
    rm: Boolean = false,
    detach: Boolean = false,
    name: String? = null,
    volumes: List<String> = emptyList(),
    commands: () -> Unit = {},
): Pipe = executeAsSingleRemoteCommand(
    pipe = EmptyPipe,
    scopeFlag = dockerRunScope,
    remote = "docker",
    commands = commands,
    buildRemoteArgs = ::buildRemoteArgs,
    target = name ?: image,
) {
    subcommand("run")
    option("--rm", rm)
    option("--detach", detach)
    option("--name", name)
    volumes.forEach {
        option("--volume", it)
    }
    // The image ends the run arguments that this block builds.
    positional(image)
}

/**
 * Unlike dockerRun, commands has no default, and this uses its own scope flag.
 */
fun dockerExec(
    container: String,
    interactive: Boolean = false,
    commands: () -> Unit,
): Pipe = executeAsSingleRemoteCommand(
    pipe = EmptyPipe,
    scopeFlag = dockerExecScope,
    remote = "docker",
    commands = commands,
    buildRemoteArgs = ::buildRemoteArgs,
    target = container,
) {
    subcommand("exec")
    option("--interactive", interactive)
    positional(container)
}

// A single command without environment runs directly; anything else goes through "sh -c".
private fun buildRemoteArgs(commandRecords: List<CommandRecord>): List<String> {
    // With no recorded commands, such as dockerRun's default empty lambda, nothing extra is added.
    if (commandRecords.isEmpty()) return emptyList()
    return buildArgs {
        val singleCommand = commandRecords.singleOrNull()
        // For example, a single record `echo hi` with no env gives `echo hi`. Two records, or any
        // env, go through sh -c with buildCommandString's combined string.
        if (singleCommand != null && singleCommand.env.isEmpty()) {
            positional(singleCommand.command)
            positional(singleCommand.args)
        } else {
            // A shell inside the container lets env assignments and several commands run as one
            // string.
            positional("sh")
            positional("-c")
            positional(buildCommandString(commandRecords))
        }
    }
}

fun dockerKill(
    container: String,
    vararg containers: String
): Pipe {
    val args = buildArgs {
        subcommand("kill")
        // The first container is required, so at least one is always passed; any others follow in
        // order.
        positional(container)
        positional(containers)
    }
    return execute("docker", args)
}

fun dockerCp(
    src: String,
    dest: String,
): Pipe {
    val args = buildArgs {
        subcommand("cp")
        positional(src)
        positional(dest)
    }
    return execute("docker", args)
}
