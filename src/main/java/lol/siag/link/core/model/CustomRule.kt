/*
 * Accepts a custom rule only with a non-blank value and ruleId, a DIRECT or PROXY outbound, and an
 * IP_CIDR or DOMAIN_SUFFIX kind.
 */
package lol.siag.link.core.model

fun CustomRule.isUsable(): Boolean {
    if (value.isBlank() || ruleId.isBlank()) return false
    if (outbound != OutboundTags.DIRECT && outbound != OutboundTags.PROXY) return false
    return kind == CustomRuleKinds.IP_CIDR || kind == CustomRuleKinds.DOMAIN_SUFFIX
}
