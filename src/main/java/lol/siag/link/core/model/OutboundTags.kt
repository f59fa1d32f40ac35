/*
 * Names the outbound tags as string constants; isUsable allows only DIRECT and PROXY for custom
 * rules.
 */
package lol.siag.link.core.model

object OutboundTags {
    const val AUTO = "auto"
    const val MANUAL = "manual"
    const val PROXY = "proxy"
    const val DIRECT = "direct"
    const val DNS_PROXY = "dns-proxy"
    const val DNS_DIRECT = "dns-direct"
    const val RULESET_HTTP = "ruleset-direct"
}
