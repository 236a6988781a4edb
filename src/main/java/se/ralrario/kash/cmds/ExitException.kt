/*
 * Exception that carries an exit code; the mocked exit throws it instead of terminating the
 * process.
 */
package se.ralrario.kash.cmds

class ExitException(val code: Int) : Exception()
