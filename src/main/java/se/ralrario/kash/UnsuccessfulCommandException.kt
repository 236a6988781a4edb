/*
 * Exception carrying a failed command's arguments, environment, exit code and output.
 */
package se.ralrario.kash

data class UnsuccessfulCommandException(
    val command: String,
    val args: List<String>,
    val env: Map<String, String>,
    val exitCode: Int,
    val output: Pipe,
) : Exception()
