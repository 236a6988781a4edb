/*
 * Holds ANSI escape sequences. Each color constant switches the terminal's foreground color, and
 * text keeps that color until RESET is written.
 */
package se.ralrario.kash

/**
 * Utility class for working with ANSI escape codes
 */
object AnsiColor {
    const val RESET: String =  "\u001b[0m"
    const val BLACK: String = "\u001b[30m"
    const val RED: String = "\u001b[31m"
    const val GREEN: String = "\u001b[32m"
    const val YELLOW: String = "\u001b[33m"
    const val BLUE: String = "\u001b[34m"
    const val MAGENTA: String = "\u001b[35m"
    const val CYAN: String = "\u001b[36m"
    const val WHITE: String = "\u001b[37m"
}
