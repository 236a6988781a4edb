/*
 * Helpers for building command-line argument lists, checking strings, detecting the OS and joining
 * byte arrays. buildArgs runs the given block against an anonymous ArgBuilder whose methods all
 * append to one shared list, so arguments come out in the order they were called. A null value or
 * a false flag adds nothing. Each call makes a fresh list, so separate builds never share state.
 */
package se.ralrario.kash

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Shows up to 29 fraction digits with no trailing zeros and no grouping, using US symbols so the
 * decimal point is always '.'. For example, 2.0 becomes "2" and 0.5 becomes "0.5".
 */
private val DEFAULT_DECIMAL_FORMAT = DecimalFormat("#.#############################", DecimalFormatSymbols(Locale.US))

/**
 * Collects the command-line arguments added by [block], in order.
 */
fun buildArgs(block: (ArgBuilder.() -> Unit)): List<String> {
    val arguments = mutableListOf<String>()
    val argBuilder = object : ArgBuilder {
        override fun subcommand(c: String) {
            arguments.add(c)
        }

        override fun option(flag: String, active: Boolean) {
            if (active) arguments.add(flag)
        }

        override fun option(flag: String, value: String?) {
            if (value != null) {
                arguments.add(flag)
                arguments.add(value)
            }
        }

        // The flag is repeated before each value, so "-e" with ["a", "b"] gives -e a -e b. An
        // empty iterable adds nothing.
        override fun option(flag: String, values: Iterable<String>) {
            values.forEach {
                arguments.add(flag)
                arguments.add(it)
            }
        }

        // Produces a single token, such as "--x=1", rather than two separate arguments.
        override fun optionWithEqualSign(flag: String, value: String?) {
            if (value != null) {
                arguments.add("$flag=$value")
            }
        }

        override fun positional(arg: String?) {
            if (arg != null) arguments.add(arg)
        }

        override fun positional(arg: Int) {
            arguments.add(arg.toString())
        }

        override fun positional(arg: Double) {
            arguments.add(DEFAULT_DECIMAL_FORMAT.format(arg))
        }

        override fun positional(args: Iterable<String>) {
            arguments.addAll(args)
        }

        override fun positional(args: Array<out String>) {
            arguments.addAll(args)
        }
    }
    block(argBuilder)
    return arguments
}

/**
 * Calls the private Char overload, so the result is true only for a non-empty string whose every
 * character passes.
 */
fun String.isAlphanumericSlashOrDash() = isNotEmpty() && all(::isAlphanumericSlashOrDash)

/**
 * Only ASCII letters, digits and - / _ . + pass. An empty string fails, so it is always quoted.
 */
private fun isAlphanumericSlashOrDash(c: Char): Boolean =
    c in 'a'..'z' || c in 'A'..'Z' || c in '0'..'9' || (c == '-' || c == '/' || c == '_' || c == '.' || c == '+')

/**
 * Darwin, Mac
 */
fun isMac(): Boolean {
    // Falls back to "generic" when the property is missing. Locale.ROOT keeps the lowercasing
    // independent of the default locale.
    val os = System.getProperty("os.name", "generic").lowercase(Locale.ROOT)
    return os.contains("mac") || os.contains("darwin")
}

/**
 * Like "+" operator of [ByteArray], but returns the other array as is when one side is empty.
 */
fun ByteArray.concat(other: ByteArray): ByteArray = when {
    // Returns the non-empty operand itself rather than a copy, so the caller shares that array.
    this.isEmpty() -> other
    other.isEmpty() -> this
    else -> this + other
}
