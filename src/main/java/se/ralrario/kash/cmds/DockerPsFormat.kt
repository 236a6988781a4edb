/*
 * Values for docker ps --format; toString gives the exact string passed on, and TableTemplate adds
 * a "table " prefix.
 */
package se.ralrario.kash.cmds

sealed interface DockerPsFormat {
    object Table : DockerPsFormat {
        override fun toString() = "table"
    }
    data class Template(val template: String) : DockerPsFormat {
        override fun toString() = template
    }
    data class TableTemplate(val template: String) : DockerPsFormat {
        override fun toString() = "table $template"
    }
    object Json : DockerPsFormat {
        override fun toString() = "json"
    }
}
