/*
 * Immutable list of docker ps filters: each call returns a copy with one more key=value entry.
 */
package se.ralrario.kash.cmds

class DockerPsFilter private constructor(
    internal val filters: List<String>
) {
    constructor() : this(emptyList())

    fun id(prefix: String) = DockerPsFilter(filters + "id=$prefix")
    fun name(regex: String) = DockerPsFilter(filters + "name=$regex")
}
