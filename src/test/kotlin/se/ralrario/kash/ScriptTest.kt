/*
 * Integration tests that run real processes through sh and other system tools. They cover execute,
 * pipes, output access, redirects, cd, env scopes, xtrace and dryrun, mock, exit and file
 * commands. captureOutput and inDir replace process-wide state, namely System.out/err and PWD, and
 * restore it in finally, so a failed assertion inside them does not leak into later tests.
 * ExitMain is the main class that the exit test starts in a separate JVM.
 */
package se.ralrario.kash

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.milliseconds
import org.junit.jupiter.api.io.TempDir
import se.ralrario.kash.cmds.*

/**
 * Runs [block] with System.out and System.err captured, and returns what each received.
 */
internal fun captureOutput(block: () -> Unit): Pair<String, String> {
    // The original streams are kept so that finally can put them back. The captured bytes are read
    // only after that.
    val (out, err) = System.out to System.err
    val (outBytes, errBytes) = ByteArrayOutputStream() to ByteArrayOutputStream()
    // Autoflush writes each println through at once, and CHARSET matches the decoding done at the
    // end.
    System.setOut(PrintStream(outBytes, true, CHARSET))
    System.setErr(PrintStream(errBytes, true, CHARSET))
    try {
        block()
    } finally {
        System.setOut(out)
        System.setErr(err)
    }
    return outBytes.toString(CHARSET) to errBytes.toString(CHARSET)
}

/**
 * Runs [block] with PWD at [dir], then returns to the directory the test started in.
 */
private fun inDir(dir: Path, block: () -> Unit) {
    // PWD is read before any cd, so finally can return there even when cd(dir) or block throws.
    val start = PWD
    try {
        cd(dir.toString())
        block()
    } finally {
        cd(start)
    }
}

/**
 * Started in a JVM of its own by the exit test.
 */
object ExitMain {
    /**
     * JvmStatic gives the object a static main, so the java launcher can start it as a main class.
     */
    @JvmStatic
    fun main(args: Array<String>): Unit = exit(3)
}

class ScriptTest {

    @Test
    fun `execute runs in PWD, echoes stdout plain and stderr red, and throws on a non-zero exit`() {
        val (out, err) = captureOutput {
            // pwd reports the working directory on stdout, and oops goes to stderr.
            val pipe = execute("sh", buildArgs { option("-c", "pwd; echo oops >&2") })
            // stdout() comes back without the trailing newline, while stderr() keeps "oops\n".
            assertEquals(PWD, pipe.stdout())
            assertEquals("oops\n", pipe.stderr())
        }
        assertEquals("$PWD\n", out)
        // Echoed stderr is wrapped in red and a reset, while echoed stdout is plain.
        assertTrue(err.startsWith(AnsiColor.RED) && err.endsWith("oops\n${AnsiColor.RESET}"), err)
        // cat passes the piped x through and exit 3 makes execute throw. The exception still
        // carries the output, so its stdout is x.
        val e = assertFailsWith<UnsuccessfulCommandException> { echo("x").execute("sh", listOf("-c", "cat; exit 3")) }
        assertEquals(3, e.exitCode)
        assertEquals("x", e.output.stdout())
    }

    @Test
    fun `a pipe feeds its stdout to the next process's stdin`(@TempDir dir: Path) {
        assertEquals("b", echo("a\nb").grep("b").stdout())
        assertEquals("a\nb", echo("a\nb").cat().stdout())
        // uploadFile "-" makes curl read the piped text from stdin and write it to a file URL in
        // the temp dir.
        utf8Pipe("uploaded").curl("file://$dir/up.txt", uploadFile = "-")
        assertEquals("uploaded", Files.readString(dir.resolve("up.txt")))
    }

    @Test
    fun `output is read trimmed, as bytes, swapped, combined and compared by data`() {
        // stdout gets out followed by two newlines, and stderr gets err with none.
        val pipe = execute("sh", listOf("-c", "printf 'out\\n\\n'; printf err >&2"))
        assertEquals("out", pipe.stdout())
        assertContentEquals("out".toByteArray(), pipe.stdoutBytes())
        assertEquals("err", pipe.stderr())
        // swap and combine keep the raw text, so the newlines are still there. combine puts stderr
        // after stdout, all on stdout.
        assertEquals(utf8Pipe("err", "out\n\n"), pipe.swap())
        assertEquals(utf8Pipe("out\n\nerr"), pipe.combine())
        // Equality ignores trailing newlines, so out\n\n matches out. For the same reason the set
        // holds one element, and an empty pipe hashes like EmptyPipe.
        assertEquals(utf8Pipe("out", "err"), pipe)
        assertEquals(setOf(utf8Pipe("out\n", "err")), setOf(pipe, execute("sh", listOf("-c", "echo out; printf err >&2"))))
        assertEquals(utf8Pipe("").hashCode(), EmptyPipe.hashCode())
        assertNotEquals(utf8Pipe("out"), pipe)
    }

    @Test
    fun `redirects write relative paths under PWD and absolute paths as given`(@TempDir dir: Path) {
        val pipe = utf8Pipe("out\n", "err\n")
        inDir(dir) {
            // Relative paths resolve under PWD, here the temp dir. overwrite = false then appends
            // err after out.
            pipe.redirectStdout("rel.txt")
            pipe.redirectStderr("rel.txt", overwrite = false)
        }
        assertEquals("out\nerr\n", Files.readString(dir.resolve("rel.txt")))
        // Redirecting twice to the same file still leaves one copy, so the default overwrites.
        // stdout is written before stderr.
        pipe.redirectOutput("$dir/abs.txt")
        pipe.redirectOutput("$dir/abs.txt")
        assertEquals("out\nerr\n", Files.readString(dir.resolve("abs.txt")))
    }

    @Test
    fun `cd moves PWD from the current directory, back with -, home with no directory`(@TempDir dir: Path) {
        Files.createDirectories(dir.resolve("a/b"))
        inDir(dir) {
            cd("a")
            cd("b")
            assertEquals("$dir/a/b", PWD)
            // A started process sees the new PWD as its working directory.
            assertEquals(PWD, execute("pwd", listOf()).stdout())
            // cd - prints the new directory with a newline and returns it without one. OLDPWD then
            // holds the directory just left.
            val (out, _) = captureOutput { assertEquals("$dir/a", cd("-").stdout()) }
            assertEquals("$dir/a\n", out)
            assertEquals("$dir/a/b", getOLDPWD())
            val e = assertFailsWith<UnsuccessfulCommandException> { cd("missing") }
            assertEquals(listOf("missing"), e.args)
            assertEquals(1, e.exitCode)
            Files.createFile(dir.resolve("a/file"))
            // A path that is a file fails like a missing one, and PWD stays unchanged after either
            // failure.
            assertFailsWith<UnsuccessfulCommandException> { cd("file") }
            assertEquals("$dir/a", PWD)
            // With no argument cd goes to HOME, so PWD then equals getHOME().
            cd()
            assertEquals(getHOME(), PWD)
        }
    }

    @Test
    fun `env gives commands its variables, nested scopes restore, and whitespace in a name is refused`() {
        // ${A-unset} prints unset only when A is absent from the environment, which tells an unset
        // variable apart from an empty one.
        val echoAB = listOf("-c", "echo \${A-unset} \${B-unset}")
        env(mapOf("A" to "1")) {
            // The inner scope overrides A and adds B. Once it ends, A is back to 1 and B is gone.
            env(mapOf("A" to "2", "B" to "3")) {
                assertEquals("2 3", execute("sh", echoAB).stdout())
            }
            assertEquals("1 unset", execute("sh", echoAB).stdout())
            // env() with no arguments lists the variables as NAME=value lines.
            assertTrue("A=1" in env().stdout().lines())
        }
        assertEquals("unset unset", execute("sh", echoAB).stdout())
        assertFailsWith<IllegalArgumentException> { env(mapOf("A B" to "1")) {} }
    }

    @Test
    fun `xtrace prints each command to stderr and dryrun starts none`() {
        // Colour codes are stripped so that only the traced text is compared.
        val ansi = Regex("\u001B\\[[0-9;]*m")
        try {
            set(xtrace = true)
            val (_, err) = captureOutput { env(mapOf("V" to "x y")) { echo("a b", "", "c") } }
            // The trace shows the env prefix and single-quotes values and arguments that contain
            // spaces or are empty.
            assertEquals("+ V='x y' echo 'a b' '' c\n", err.replace(ansi, ""))
            set(dryrun = true)
            // Under dryrun, execute returns EmptyPipe without starting sh. Nothing reaches stdout
            // and exit 1 raises nothing, but the command is still traced.
            val (out, dryErr) = captureOutput { assertEquals(EmptyPipe, execute("sh", listOf("-c", "echo ran; exit 1"))) }
            assertEquals("" to "+ sh -c 'echo ran; exit 1'\n", out to dryErr.replace(ansi, ""))
        } finally {
            set(xtrace = false, dryrun = false)
        }
    }

    @Test
    fun `mock records the commands, with cd and exit, and restores the real executor`() {
        // The responder gets the command name, and its pipe becomes the recorded output. cd is
        // recorded without checking the directory and keeps the env scope in its record. The block
        // stops at exit, so "never" is not recorded.
        val records = mock({ utf8Pipe("mocked $it") }) {
            assertEquals("mocked echo", echo("hi").stdout())
            env(mapOf("A" to "1")) { cd("nowhere") }
            exit(2)
            @Suppress("UNREACHABLE_CODE")
            echo("never")
        }
        assertEquals(listOf(
            CommandRecord("echo", listOf("hi"), emptyMap(), utf8Pipe("mocked echo")),
            CommandRecord("cd", listOf("nowhere"), mapOf("A" to "1"), utf8Pipe("mocked cd")),
            CommandRecord("exit", listOf("2"), emptyMap(), utf8Pipe("mocked exit")),
        ), records)
        // Once mock returns, echo runs for real again.
        assertEquals("hi", echo("hi").stdout())
    }

    @Test
    fun `exit ends the process with its code, traced when KASH_OPTS holds xtrace`() {
        // The current JVM's java binary and classpath start ExitMain in a child process.
        val java = ProcessHandle.current().info().command().get()
        val e = assertFailsWith<UnsuccessfulCommandException> {
            // KASH_OPTS reaches the child through env, and with xtrace set the child's stderr
            // holds the traced exit 3.
            env(mapOf("KASH_OPTS" to "xtrace")) {
                execute(java, listOf("-cp", System.getProperty("java.class.path"), ExitMain::class.java.name))
            }
        }
        assertEquals(3, e.exitCode)
        assertTrue("exit 3" in e.output.stderr(), e.output.stderr())
    }

    @Test
    fun `file and text commands work on real files`(@TempDir dir: Path) {
        inDir(dir) {
            mkdir("d/e", parents = true)
            echo("hello world").redirectStdout("d/f.txt")
            cp("d", "c", recursive = true)
            mv("c/f.txt", "g.txt")
            sed("s/world/kash/", arrayOf("g.txt"), inPlace = "")
            assertEquals("hello kash", cat("g.txt").stdout())
            // Only g.txt is listed, because sed replaced world there while d/f.txt still says
            // hello world.
            assertEquals("g.txt", grep("kash", "g.txt", "d/f.txt", filesWithMatches = true).stdout())
            rm("c", "d", recursive = true, force = true)
            // After rm removes c and d, g.txt is the only entry left in the temp dir.
            assertEquals("g.txt", ls().stdout())
            assertTrue(which("sh").stdout().endsWith("/sh"))
            sleep(10.milliseconds)
        }
    }
}
