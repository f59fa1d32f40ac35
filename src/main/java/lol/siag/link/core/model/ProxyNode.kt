/*
 * Immutable description of one proxy endpoint; only tag, server, port and uuid are required, the
 * rest optional.
 */
package lol.siag.link.core.model

data class ProxyNode(
    val tag: String,
    val server: String,
    val serverPort: Int,
    val uuid: String,
    val flow: String? = null,
    val sni: String? = null,
    val fingerprint: String? = null,
    val publicKey: String? = null,
    val shortId: String? = null,
    val security: String? = null,
    val displayName: String = "",
)
