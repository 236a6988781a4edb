package se.ralrario.kash

import java.io.File
import java.io.InputStream
import java.io.PrintStream
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import se.ralrario.kash.cmds.PWD

/*
Runs commands as processes in the current directory, feeding the incoming pipe to stdin
while echoing stdout and stderr to the shell and buffering them.
 */
internal class RealCommandExecutor : CommandExecutor {

    override fun execute(incoming: Pipe, command: String, args: List<String>, shellLinePrefix: ByteArray): Pipe {
        // Read once, so the trace, the process and any failure report all get the same variables.
        val env = se.ralrario.kash.cmds.env

        maybePrintXtrace(command, args, env)
        // A dry run still prints the trace but starts no process.
        if (isDryRunning()) return EmptyPipe

        val stderr: TrimmableByteArrayOutputStream

        val pb = ProcessBuilder(listOf(command) + args)
        pb.directory(File(PWD))
        // Adds to the inherited environment instead of replacing it.
        pb.environment().putAll(env)
        val p = pb.start()

        // pipe stdin
        val stdinFuture = CompletableFuture.runAsync { p.outputStream.use { incoming.writeStdoutTo(it) } }

        // pipe stderr to shell, and also buffer it while doing this
        val stderrFuture = CompletableFuture.supplyAsync {
            // Stdout and stderr are drained at the same time, so the process can't stall on a full
            // stderr pipe while stdout is read.
            read(p.errorStream, System.err, STDERR_COLOR, shellLinePrefix)
        }

        // pipe stdout to shell, and also buffer it while doing this
        val stdout = read(p.inputStream, System.out, NO_BYTES, shellLinePrefix)

        // let stdin and stderr complete and read buffered stderr
        try {
            // Awaited only after stdout reaches end of stream.
            stdinFuture.get()
            stderr = stderrFuture.get()
        } catch (ee: ExecutionException) {
            // The underlying failure is rethrown instead of its wrapper.
            ee.cause?.let { throw it }; throw ee
        }

        // handle exit code
        val exitCode = p.waitFor()
        val outgoing = MaterializedBytePipe(stdout, stderr, CHARSET)
        // Captured output goes with the exception, so a failure still exposes it.
        if (exitCode != 0) {
            throw UnsuccessfulCommandException(command, args, env, exitCode, outgoing)
        }
        return outgoing
    }

    private fun read(
        inputStream: InputStream,
        shell: PrintStream,
        shellColor: ByteArray,
        shellLinePrefix: ByteArray
    ): TrimmableByteArrayOutputStream {
        inputStream.use { stream ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            val bos = TrimmableByteArrayOutputStream(DEFAULT_BUFFER_SIZE)
            val shellLinePrefixWithColor = shellLinePrefix.concat(shellColor)
            var bytesRead: Int
            var atLineStart = true

            while (stream.read(buffer).also { bytesRead = it } != -1) {
                // Each chunk is wrapped in the color and a reset; stdout passes an empty color and
                // stays plain.
                if (shellColor.isNotEmpty()) shell.write(shellColor)
                // atLineStart is carried across reads because a line can span chunks.
                atLineStart = writeToShell(shell, buffer, bytesRead, atLineStart, shellLinePrefixWithColor)
                if (shellColor.isNotEmpty()) shell.write(COLOR_RESET)
                bos.write(buffer, 0, bytesRead)
            }
            shell.flush()
            return bos
        }
    }

}
