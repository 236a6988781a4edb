/*
 * Checks, without starting any process, that each command wrapper turns its Kotlin parameters into
 * the expected argument list. commandLines runs the block under mock, whose responder returns an
 * empty UTF-8 pipe for every command, and keeps only the program and args of each record in call
 * order. Each test compares the full list of lines its calls produce, so the option order inside
 * each line is checked as well. The remote-block test also checks that inner commands collapse
 * into a single line and that nesting is refused. The last test runs a real process to check the
 * coloured prefix.
 */
package se.ralrario.kash

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import se.ralrario.kash.cmds.*

/**
 * The command lines that [commands] runs, each the program followed by its arguments.
 */
private fun commandLines(commands: () -> Unit): List<List<String>> =
    mock({ utf8Pipe("") }, commands).map { listOf(it.command) + it.args }

class CommandsTest {

    @Test
    fun `curl passes http and mail options`() {
        // The expected lines show that the wrapper fixes the option order, not the call: request
        // comes before url, then user. The piped second call is compared on its arguments alone,
        // because commandLines drops everything but program and args.
        assertEquals(listOf(
            listOf("curl", "--request", "POST", "--url", "https://example.com", "--user", "u:p"),
            listOf("curl", "--url", "smtp://mail", "--mail-from", "a@b", "--mail-rcpt", "c@d", "--ssl-reqd", "--upload-file", "m.txt"),
        ), commandLines {
            curl("https://example.com", request = "POST", user = "u:p")
            // The Boolean sslReqd becomes a bare flag, while the three string options each become
            // a flag and value pair.
            utf8Pipe("").curl("smtp://mail", mailFrom = "a@b", mailRcpt = "c@d", sslReqd = true, uploadFile = "m.txt")
        })
    }

    @Test
    fun `dig passes server, port, reverse lookup, name, type and short`() {
        assertEquals(listOf(
            listOf("dig", "@localhost", "-p", "5353", "example.com", "MX", "+short"),
            listOf("dig", "-x", "localhost"),
        ), commandLines {
            // globalServer becomes a single "@localhost" argument and the unsigned portNumber
            // becomes -p 5353. Both come before the name, the type and +short, whatever order they
            // are passed in.
            dig("example.com", short = true, globalServer = "localhost", portNumber = 5353u, type = DigQueryType.MX)
            // With only reverseLookupOf set, the line holds just -x and the host, with no name or
            // type.
            dig(reverseLookupOf = "localhost")
        })
    }

    @Test
    fun `git commands pass their options and date formats`() {
        assertEquals(listOf(
            listOf("git", "rev-parse", "--short", "HEAD"),
            listOf("git", "show", "--format=%H", "--no-patch", "--date=format-local:%Y", "HEAD"),
            listOf("git", "show", "--date=iso-strict", "v1"),
            listOf("git", "tag", "--points-at", "HEAD"),
        ), commandLines {
            gitRevParse(arrayOf("HEAD"), short = true)
            // A Custom format with local = true is expected as one argument: --date=format-local:
            // followed by the pattern.
            gitShow(arrayOf("HEAD"), format = "%H", noPatch = true, dateFormat = GitDateFormat.Custom("%Y", local = true))
            // ISOStrict gives --date=iso-strict, and no other options appear because none are set.
            gitShow(arrayOf("v1"), dateFormat = GitDateFormat.ISOStrict())
            gitTag(pointsAt = "HEAD")
        })
    }

    @Test
    fun `gradlew passes project properties and flags before its tasks`() {
        assertEquals(listOf(
            listOf("./gradlew", "-Pv=1", "--no-daemon", "--stacktrace", "build", "test"),
        ), commandLines {
            // Each project property becomes a single -Pkey=value argument. Every option comes
            // before the tasks, although the tasks are passed first, and both task forms appear as
            // plain names.
            gradlew(GradleTask.build, GradleTask.named("test"), projProps = mapOf("v" to "1"), noDaemon = true, stacktrace = true)
        })
    }

    @Test
    fun `docker and docker-compose commands pass their options`() {
        assertEquals(listOf(
            listOf("docker", "build", "--build-arg", "A=1", "--tag", "t", "."),
            listOf("docker", "build", "--output", "out", "ctx"),
            listOf("docker", "stats", "--no-stream"),
            listOf("docker", "ps", "--format", "table {{.ID}}", "--quiet", "--filter", "name=web", "--filter", "id=1"),
            listOf("docker", "volume", "create", "v"),
            listOf("docker", "kill", "a", "b", "c"),
            listOf("docker", "cp", "a:/x", "y"),
            listOf("docker-compose", "up", "--detach", "--build"),
            listOf("docker-compose", "down", "--volumes", "--remove-orphans"),
        ), commandLines {
            // The buildArgs map becomes --build-arg A=1 and each tag becomes a --tag pair. The
            // context path comes last.
            dockerBuild(".", buildArgs = mapOf("A" to "1"), tags = listOf("t"))
            utf8Pipe("").dockerBuild("ctx", output = "out")
            dockerStats(noStream = true)
            // TableTemplate puts "table " before the template. Each filter call adds its own
            // --filter pair, kept in call order: name, then id.
            dockerPs(format = DockerPsFormat.TableTemplate("{{.ID}}"), quiet = true, filter = DockerPsFilter().name("web").id("1"))
            dockerVolumeCreate("v")
            // Each vararg name becomes a positional argument, in the order given.
            dockerKill("a", "b", "c")
            dockerCp("a:/x", "y")
            dockerComposeUp(detach = true, build = true)
            dockerComposeDown(volumes = true, removeOrphans = true)
        })
    }

    @Test
    fun `rsync, podman and systemctl pass their options`() {
        assertEquals(listOf(
            listOf("rsync", "-r", "--files-from", "-", "--exclude", "x", "--exclude", "y", "a/", "b/"),
            listOf("podman", "generate", "systemd", "--name", "--restart-policy=on-failure", "--files", "web"),
            listOf("systemctl", "--user", "enable", "a", "b"),
            listOf("systemctl", "start", "a"),
            listOf("systemctl", "stop", "a"),
            listOf("systemctl", "disable", "a"),
            listOf("systemctl", "--user", "daemon-reload"),
        ), commandLines {
            // exclude repeats its flag for each value, and filesFrom "-" is passed as an ordinary
            // value.
            utf8Pipe("f").rsync("a/", "b/", recursive = true, filesFrom = "-", exclude = listOf("x", "y"))
            // restartPolicy is the only option joined to its value with '='. name and files are
            // bare flags, and the unit name goes last.
            podmanGenerateSystemd("web", name = true, restartPolicy = SystemdRestartPolicy.OnFailure, files = true)
            // user puts --user before the subcommand, and the units follow in order. Without user,
            // the start, stop and disable lines have no --user.
            systemctlEnable("a", "b", user = true)
            systemctlStart("a")
            systemctlStop("a")
            systemctlDisable("a")
            systemctlDaemonReload(user = true)
        })
    }

    @Test
    fun `remote blocks gather their commands into one remote command and refuse nesting`() {
        // A remote block yields exactly one line, and the commands inside it are not recorded on
        // their own. For ssh, the env scope becomes a double-quoted A="1 2" prefix, the empty
        // argument becomes "", and commands are joined with &&. An empty block leaves ssh with
        // only the host.
        assertEquals(listOf(
            listOf("ssh", "host", "A=\"1 2\" echo \"a b\" \"\" && ls"),
            listOf("ssh", "host"),
            listOf("docker", "run", "--rm", "--name", "n", "img", "echo", "x"),
            listOf("docker", "run", "img", "sh", "-c", "A=1 echo x"),
            listOf("docker", "exec", "c", "sh", "-c", "echo x && echo \"\\\$y\""),
        ), commandLines {
            utf8Pipe("").ssh("host") {
                env(mapOf("A" to "1 2")) { echo("a b", "") }
                ls()
            }
            ssh("host") {}
            // Without an env scope, dockerRun appends the inner command's words directly, after
            // its own options and the image.
            dockerRun("img", rm = true, name = "n") { echo("x") }
            // With an env scope, the command is instead wrapped in sh -c as one string with the
            // variable prefix.
            dockerRun("img") { env(mapOf("A" to "1")) { echo("x") } }
            // Two commands are joined with && inside sh -c, and a $ in an argument is
            // backslash-escaped within double quotes.
            dockerExec("c") { echo("x"); echo("\$y") }
        })
        // Opening a remote block inside another throws IllegalStateException, for ssh and
        // dockerExec alike.
        assertFailsWith<IllegalStateException> { ssh("a") { ssh("b") {} } }
        assertFailsWith<IllegalStateException> { dockerExec("a") { dockerExec("b") {} } }
    }

    @Test
    fun `remote output lines get the coloured target prefix`() {
        // docker is stubs/docker here, which runs the command on this machine.
        val (out, _) = captureOutput { dockerExec("box") { echo("one"); echo("two") } }
        // The prefix for "box" is decoded with CHARSET, so it compares directly with the captured
        // text. Each echoed line must start with it, colour codes included.
        val prefix = formatShellPrefix("box").toString(CHARSET)
        assertEquals("${prefix}one\n${prefix}two\n", out)
    }
}
