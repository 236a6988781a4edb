/*
 * Runs `cat` on the files, starting from either EmptyPipe or the receiving pipe.
 */
package se.ralrario.kash.cmds

import se.ralrario.kash.EmptyPipe
import se.ralrario.kash.Pipe
import se.ralrario.kash.execute

fun cat(vararg files: String): Pipe = EmptyPipe.cat(*files)

fun Pipe.cat(vararg files: String): Pipe = execute("cat", files.toList())
