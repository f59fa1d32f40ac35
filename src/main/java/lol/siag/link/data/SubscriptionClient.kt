package lol.siag.link.data

import java.net.HttpURLConnection
import java.net.URL
import lol.siag.link.core.subscribe.SubscriptionUrls

/** One answer of the subscription server, whatever its status. */
data class SubscriptionResponse(
    val statusCode: Int,
    val contentType: String?,
    val etag: String?,
    /** The `subscription-userinfo` header (usage and expiry), when the server sends one. */
    val userInfoHeader: String?,
    val body: String,
    val finalUrl: String,
    val receivedAt: Long,
)

/** 拉取订阅正文；全程 HTTPS，拒绝降级与过大响应。 */
object SubscriptionClient {
    fun fetch(url: String): String {
        val response = fetchResponse(url)
        val code = response.statusCode
        if (code !in 200..299) {
            throw IllegalStateException("订阅 HTTP $code")
        }
        return response.body
    }

    /** The same rules as [fetch], but a non-2xx answer comes back with its body instead of throwing. */
    fun fetchResponse(url: String): SubscriptionResponse {
        val allowed = SubscriptionUrls.requireHttps(url)
        val conn = URL(allowed.toString()).openConnection() as HttpURLConnection
        conn.requestMethod = "GET"
        conn.connectTimeout = 20_000
        conn.readTimeout = 20_000
        // The HTTPS check below reads the final URL, so it covers every redirect hop.
        conn.instanceFollowRedirects = true
        conn.setRequestProperty("User-Agent", "SiagLink/0.1.0")
        conn.setRequestProperty("Accept", "*/*")
        return try {
            // Reading responseCode sends the request; conn.url reflects the redirected target only
            // after this.
            val code = conn.responseCode
            if (conn.url?.protocol?.equals("https", ignoreCase = true) != true) {
                throw IllegalStateException("订阅重定向离开了 HTTPS")
            }
            // The whole body is read into memory before the size check.
            // An error answer's body comes from the error stream, which may be absent.
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            val body = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            // The limit counts decoded UTF-16 chars, not bytes.
            if (body.length > 2_000_000) {
                throw IllegalStateException("订阅正文过大")
            }
            SubscriptionResponse(
                code, conn.contentType, conn.getHeaderField("ETag"), conn.getHeaderField("subscription-userinfo"),
                body, conn.url.toString(), System.currentTimeMillis(),
            )
        } finally {
            // Runs on every path, including the throws above.
            conn.disconnect()
        }
    }
}
