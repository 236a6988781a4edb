/*
 * Builds a curl invocation from optional settings, starting either from EmptyPipe or from the
 * receiving pipe. Null settings and a false sslReqd are left out, while url is always passed
 * through --url.
 */
package se.ralrario.kash.cmds

import se.ralrario.kash.EmptyPipe
import se.ralrario.kash.Pipe
import se.ralrario.kash.buildArgs
import se.ralrario.kash.execute

fun curl(url: String, request: String? = null, user: String? = null, mailFrom: String? = null, mailRcpt: String? = null, sslReqd: Boolean = false, uploadFile: String? = null): Pipe = EmptyPipe.curl(url, request, user, mailFrom, mailRcpt, sslReqd, uploadFile)

fun Pipe.curl(url: String, request: String? = null, user: String? = null, mailFrom: String? = null, mailRcpt: String? = null, sslReqd: Boolean = false, uploadFile: String? = null): Pipe =
    execute("curl", buildArgs {
        // The arguments follow the order of these calls, so --request comes before --url.
        option("--request", request)
        option("--url", url)
        option("--user", user)
        option("--mail-from", mailFrom)
        option("--mail-rcpt", mailRcpt)
        option("--ssl-reqd", sslReqd)
        option("--upload-file", uploadFile)
    })
