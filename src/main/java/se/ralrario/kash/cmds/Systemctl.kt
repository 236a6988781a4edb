/*
 * Wraps systemctl subcommands as functions that return a Pipe. Each one builds its argument list
 * with buildArgs and hands it to execute under the program name systemctl. The unit functions
 * require one unit through a separate parameter, so a call can never pass zero units; further
 * units come from the vararg, and all of them take the user switch.
 */
package se.ralrario.kash.cmds

import se.ralrario.kash.Pipe
import se.ralrario.kash.buildArgs
import se.ralrario.kash.execute

/**
 * The arguments go in the order option, verb, first unit, then the other units, e.g.
 * systemctlEnable("a", "b", user = true) supplies --user, enable, a, b.
 */
fun systemctlEnable(unit: String, vararg units: String, user: Boolean = false): Pipe {
    val args = buildArgs {
        option("--user", user)
        positional("enable")
        positional(unit)
        positional(units)
    }
    return execute("systemctl", args)
}

fun systemctlStart(unit: String, vararg units: String, user: Boolean = false): Pipe {
    val args = buildArgs {
        option("--user", user)
        positional("start")
        positional(unit)
        positional(units)
    }
    return execute("systemctl", args)
}

fun systemctlStop(unit: String, vararg units: String, user: Boolean = false): Pipe {
    val args = buildArgs {
        option("--user", user)
        positional("stop")
        positional(unit)
        positional(units)
    }
    return execute("systemctl", args)
}

fun systemctlDisable(unit: String, vararg units: String, user: Boolean = false): Pipe {
    val args = buildArgs {
        option("--user", user)
        positional("disable")
        positional(unit)
        positional(units)
    }
    return execute("systemctl", args)
}

fun systemctlDaemonReload(user: Boolean = false): Pipe {
    val args = buildArgs {
        option("--user", user)
        positional("daemon-reload")
    }
    return execute("systemctl", args)
}
