/*
 * Holds the two kind strings that isUsable accepts for custom rules.
 */
package lol.siag.link.core.model

object CustomRuleKinds {
    const val IP_CIDR = "ip_cidr"
    const val DOMAIN_SUFFIX = "domain_suffix"
}
