import se.ralrario.kash.cmds.cat
import se.ralrario.kash.cmds.cd
import se.ralrario.kash.cmds.echo
import se.ralrario.kash.cmds.env
import se.ralrario.kash.cmds.grep
import se.ralrario.kash.cmds.mkdir
import se.ralrario.kash.execute
import se.ralrario.kash.redirectStdout

/**
 * A short script: a pipe, a change of directory, an environment scope and a redirect.
 */
fun main() {
    val fruit = echo("apple\nbanana\ncherry").grep("an")
    println("grep found: ${fruit.stdout()}")

    mkdir("target/example", parents = true)
    cd("target/example")
    env(mapOf("GREETING" to "hello from env")) {
        execute("sh", listOf("-c", "echo \"\$GREETING\"")).redirectStdout("greeting.txt")
    }
    println("greeting.txt in ${cd("-").stdout()}/target/example holds: ${cat("target/example/greeting.txt").stdout()}")
}
