package se.ralrario.kash

import java.io.OutputStream
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardOpenOption
import se.ralrario.kash.cmds.PWD

/**
 * Redirect stdout of this pipe to the specified `file`, relative to the current directory.
 *
 * @param file the file to redirect to
 * @param overwrite if true, it works just like `cat data > file`, otherwise it works like `cat data >> file`.
 *                  Like Bash, default behavior is to overwrite.
 */
fun Pipe.redirectStdout(file: String, overwrite: Boolean = true) = openForWrite(file, overwrite) { writeStdoutTo(it) }

fun Pipe.redirectStderr(file: String, overwrite: Boolean = true) = openForWrite(file, overwrite) { writeStderrTo(it) }

fun Pipe.redirectOutput(file: String, overwrite: Boolean = true) = openForWrite(file, overwrite)
{
    // Stdout is written in full before stderr, not in the order the process printed them.
    writeStdoutTo(it)
    writeStderrTo(it)
}

private fun openForWrite(file: String, overwrite: Boolean, write: (OutputStream) -> Unit) {
    // A relative file is resolved against PWD; an absolute one stays as given.
    val path = Paths.get(PWD).resolve(file)
    // CREATE makes a missing file; otherwise the existing file is either truncated or appended to.
    val options = arrayOf(StandardOpenOption.WRITE, StandardOpenOption.CREATE,
        if (overwrite) StandardOpenOption.TRUNCATE_EXISTING else StandardOpenOption.APPEND)
    // The stream is closed even when the write throws.
    Files.newOutputStream(path, *options).use { write(it) }
}
