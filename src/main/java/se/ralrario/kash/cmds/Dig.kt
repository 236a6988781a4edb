/*
 * Runs dig with arguments in this order: @server, -p port, -x address, name, type, then +short.
 * Null inputs are dropped, so dig() with no arguments runs plain dig.
 */
package se.ralrario.kash.cmds

import se.ralrario.kash.Pipe
import se.ralrario.kash.buildArgs
import se.ralrario.kash.execute

fun dig(name: String? = null,
        short: Boolean = false,
        reverseLookupOf: String? = null,
        globalServer: String? = null,
        portNumber: UShort? = null,
        type: DigQueryType? = null): Pipe =
    execute("dig", buildArgs {
        if (globalServer != null) positional("@$globalServer")
        option("-p", portNumber?.toString())
        option("-x", reverseLookupOf)
        positional(name)
        positional(type?.name)
        option("+short", short)
    })
