package se.ralrario.kash

import java.nio.charset.Charset
import java.util.Locale

/**
 * The charset named by the LC_ALL, LC_CTYPE or LANG environment variables. Defaults to UTF-8 if not set.
 */
public val CHARSET: Charset by lazy {
    getCurrentCharset(System.getenv("LC_ALL"), System.getenv("LC_CTYPE"), System.getenv("LANG"))
}

/**
 * Uses the encoding part (after the '.') of the first non-blank locale value, falling back to UTF-8.
 */
public fun getCurrentCharset(lcAll: String?, lcCtype: String?, lang: String?): Charset {
    // A blank value is skipped just like an unset one.
    val locale = lcAll?.takeIf { it.isNotBlank() } ?: lcCtype?.takeIf { it.isNotBlank() } ?: lang?.takeIf { it.isNotBlank() }
    // Only a value with exactly one '.' is used. "en_US.utf-8" gives UTF-8, while "C", "a.b.c" or
    // an unknown name fall back to UTF-8.
    return locale?.split('.')?.let { if(it.size == 2) it[1] else null }
        ?.trim()?.uppercase(Locale.ROOT)?.let {
            try {
                Charset.forName(it)
            } catch (_: Throwable) {
                null
            }
        } ?: Charsets.UTF_8
}
