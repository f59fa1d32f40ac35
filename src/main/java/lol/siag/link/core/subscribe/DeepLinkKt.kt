/*
 * Turns a raw siaglink URI string into a typed DeepLink: the URI is parsed, its host picks the
 * action, and its percent-decoded query supplies arguments. Unparsable text, another scheme, a
 * missing host, an unknown action or a bad argument gives null.
 */
@file:JvmName("DeepLinkKt")

package lol.siag.link.core.subscribe

import java.net.URI
import java.net.URLDecoder
import kotlin.text.Charsets
import lol.siag.link.core.model.RouteMode

/**
 * Parses a `siaglink://` URI. Returns null for anything that is not a well-formed link in the
 * `siaglink` scheme.
 */
fun parseSiagLinkUri(raw: String): DeepLink? {
    val uri = try {
        URI(raw.trim())
    } catch (e: Exception) {
        // Malformed URI syntax yields null rather than throwing.
        return null
    }
    // A URI without a scheme has a null scheme, and the null-safe equals then gives false.
    if (!uri.scheme.equals("siaglink", ignoreCase = true)) return null
    val action = uri.host?.lowercase() ?: return null
    val params = parseQuery(uri.rawQuery)
    return when (action) {
        "connect" -> DeepLink.Connect
        "import" -> params["url"]?.takeIf { it.isNotBlank() }?.let { DeepLink.Import(it) }
        "mode" -> params["name"]?.lowercase()?.let { name ->
            when (name) {
                "smart" -> DeepLink.Mode(RouteMode.SMART)
                "global" -> DeepLink.Mode(RouteMode.GLOBAL)
                "direct" -> DeepLink.Mode(RouteMode.DIRECT)
                else -> null
            }
        }
        else -> null
    }
}

/** Minimal query parser with percent-decoding; later duplicates win. */
private fun parseQuery(raw: String?): Map<String, String> {
    if (raw.isNullOrBlank()) return emptyMap()
    val out = LinkedHashMap<String, String>()
    for (pair in raw.split(*charArrayOf())) {
        if (pair.isEmpty()) continue
        val eq = pair.indexOf('=')
        val key = urlDecode(if (eq >= 0) pair.substring(0, eq) else pair)
        val value = urlDecode(if (eq >= 0) pair.substring(eq + 1) else "")
        out[key] = value
    }
    return out
}

private fun urlDecode(value: String): String =
    try {
        // Bad percent escapes fall back to the raw text.
        URLDecoder.decode(value, Charsets.UTF_8)
    } catch (e: IllegalArgumentException) {
        value
    }
