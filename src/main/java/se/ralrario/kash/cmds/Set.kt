/*
 * Updates the shared shellOptions by editing a mutable copy and assigning it back, so the old set
 * is replaced rather than mutated.
 */
package se.ralrario.kash.cmds

import se.ralrario.kash.KASH_OPTS_DRYRUN
import se.ralrario.kash.KASH_OPTS_XTRACE
import se.ralrario.kash.shellOptions

fun set(xtrace: Boolean? = null, dryrun: Boolean? = null) {
    val options = shellOptions.toMutableSet()
    setOption(options, xtrace, KASH_OPTS_XTRACE)
    setOption(options, dryrun, KASH_OPTS_DRYRUN)
    shellOptions = options
}

private fun setOption(options: MutableSet<String>, enabled: Boolean?, optionValue: String) {
    // A null argument leaves that option unchanged; true adds it and false removes it.
    if (enabled != null) {
        if (enabled) {
            options += optionValue
        } else {
            options -= optionValue
        }
    }
}
