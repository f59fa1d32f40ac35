/*
 * Validates subscription URLs and makes short labels for them: requireHttps accepts only https
 * URLs that have a host, and fingerprint joins the host with the last six hex digits of the
 * trimmed URL's SHA-256.
 */
package lol.siag.link.core.subscribe

import java.net.URI
import java.security.MessageDigest

object SubscriptionUrls {
    /** 仅 https 的绝对 URL；否则抛 [IllegalArgumentException] */
    fun requireHttps(url: String): URI {
        val trimmed = url.trim()
        val uri = try {
            URI(trimmed)
        } catch (_: Exception) {
            throw IllegalArgumentException("订阅 URL 无法解析")
        }
        if (!"https".equals(uri.scheme, ignoreCase = true)) {
            throw IllegalArgumentException("订阅必须是 HTTPS")
        }
        if (uri.host.isNullOrBlank()) throw IllegalArgumentException("订阅 URL 缺少主机")
        return uri
    }

    fun fingerprint(url: String): String {
        // Input that cannot be parsed or has no host gives "?" instead of throwing.
        val host = runCatching { URI(url.trim()).host }.getOrNull()?.takeIf { it.isNotBlank() } ?: "?"
        val md = MessageDigest.getInstance("SHA-256")
        val d = md.digest(url.trim().toByteArray(Charsets.UTF_8))
        val tail = d.joinToString("") { "%02x".format(it) }.takeLast(6)
        return "$host…$tail"
    }
}
