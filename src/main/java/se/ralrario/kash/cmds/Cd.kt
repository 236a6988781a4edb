package se.ralrario.kash.cmds

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import se.ralrario.kash.CHARSET
import se.ralrario.kash.EmptyPipe
import se.ralrario.kash.Pipe
import se.ralrario.kash.TextPipe
import se.ralrario.kash.UnsuccessfulCommandException
import se.ralrario.kash.buildArgs
import se.ralrario.kash.maybeMock
import se.ralrario.kash.maybePrintXtrace

private const val USER_DIR = "user.dir"
private const val OLD_USER_DIR = "old.user.dir"

/**
 * Supports usage with [maybeMock].
 * Except for `cd -` every successful invoke will return [EmptyPipe], and a failure to cd to a new directory to a [UnsuccessfulCommandException].
 */
fun cd(directory: String? = null): Pipe {
    // The mock check runs before any checks or property changes, so a mocked cd never moves PWD.
    val mockedPipe = maybeMock(EmptyPipe, "cd", buildArgs { positional(directory) })
    if (mockedPipe != null) return mockedPipe // mocked

    val newDir: String = when {
        // `cd -` before any successful cd fails with exit code 1.
        directory == "-" -> getOLDPWD() ?: throw createOldPwdNotSetException()
        // With HOME unset or blank, this returns without changing directory.
        directory == null -> getHOME().takeIf(String::isNotBlank) ?: return EmptyPipe
        else -> directory
    }

    // A relative directory is resolved against PWD; an absolute one stays as given.
    val newPath = Paths.get(PWD).resolve(newDir)
    // This runs before the properties change, so a failed cd leaves PWD and OLDPWD untouched.
    if (!Files.isDirectory(newPath)) throw createNoSuchFileOrDirException(newPath, newDir)

    val newPathStr = newPath.toAbsolutePath().toString()
    maybePrintXtrace("cd", listOf(newPathStr), env)
    // PWD is read before user.dir is overwritten, so old.user.dir holds the previous directory.
    // Both writes happen under one lock.
    synchronized(USER_DIR) {
        System.setProperty(OLD_USER_DIR, PWD)
        System.setProperty(USER_DIR, newPathStr)
    }

    return if (directory == "-") TextPipe(newPathStr, "", CHARSET).also { println(newPathStr) } // `cd -` prints and outputs the new directory
    else EmptyPipe
}

/**
 * Will never throw on a non-malformed app, i.e. will throw if app tampered with `user.dir` system property.
 */
val PWD: String get() = System.getProperty(USER_DIR).takeIf(String::isNotBlank) ?: error("Please don't modify $USER_DIR manually, use the `cd` command.")
fun getOLDPWD(): String? = System.getProperty(OLD_USER_DIR)
fun getHOME(): String = System.getenv("HOME") ?: ""

private fun createOldPwdNotSetException(): UnsuccessfulCommandException {
    val output = TextPipe("", "-kash: cd: OLDPWD not set", CHARSET)
    return UnsuccessfulCommandException("cd", listOf("-"), env, 1, output)
}

private fun createNoSuchFileOrDirException(newPath: Path, newDir: String): UnsuccessfulCommandException {
    val output = TextPipe("", "-kash: cd: $newPath: ${if (Files.exists(newPath)) "Not a directory" else "No such file or directory"}", CHARSET)
    return UnsuccessfulCommandException("cd", listOf(newDir), env, 1, output)
}
