/*
 * Models git date formats for --date. Plain objects stand for modes without settings, and data
 * classes carry a local flag; Custom also holds a format string.
 */
package se.ralrario.kash.cmds

sealed interface GitDateFormat {
    object Relative : GitDateFormat
    object Local : GitDateFormat
    data class ISO(val local: Boolean = false) : GitDateFormat
    data class ISOStrict(val local: Boolean = false) : GitDateFormat
    data class RFC(val local: Boolean = false) : GitDateFormat
    object Short : GitDateFormat
    data class Raw(val local: Boolean = false) : GitDateFormat
    data class Human(val local: Boolean = false) : GitDateFormat
    object Unix : GitDateFormat
    data class Custom(val format: String, val local: Boolean = false) : GitDateFormat
    data class Default(val local: Boolean = false) : GitDateFormat
}
