/*
 * Names Gradle tasks as fixed objects, with named wrapping any other task name.
 */
package se.ralrario.kash.cmds

sealed interface GradleTask {
    object build : GradleTask
    object installDist : GradleTask
    object publishToSonatype : GradleTask
    object closeAndReleaseSonatypeStagingRepository : GradleTask
    data class named(val name: String) : GradleTask
}
