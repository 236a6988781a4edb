/*
 * Runs echo, passing each given string as a separate argument.
 */
package se.ralrario.kash.cmds

import se.ralrario.kash.Pipe
import se.ralrario.kash.execute

fun echo(vararg strings: String): Pipe {
    return execute("echo", strings.toList())
}
