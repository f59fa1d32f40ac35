/*
 * Pairs the rule-set install outcome with an optional config error.
 */
package lol.siag.link.vpn

data class RewriteResult(val install: RulesetInstall, val error: String?)
