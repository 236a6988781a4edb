/*
 * Record types whose names are passed unchanged as dig's type argument.
 */
package se.ralrario.kash.cmds

enum class DigQueryType {
    A, AAAA, MX, NS, CNAME, TXT, SOA, PTR, SRV, ANY
}
