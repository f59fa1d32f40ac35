/*
 * Defines profile-wide constants and picks which node tag to treat as the fixed choice.
 */
package lol.siag.link.core.model

/**
 * 12 hours in milliseconds: 12 × 60 × 60 × 1000 = 43,200,000.
 */
const val SUBSCRIPTION_REFRESH_INTERVAL_MS: Long = 12L * 60 * 60 * 1000

const val SING_BOX_PIN: String = "1.14.4"

const val SELF_PACKAGE: String = "lol.siag.link"

const val DEFAULT_FIXED_NODE_TAG: String = "Tokyo"

/**
 * Returns the wanted tag if a node has it, then a node tagged DEFAULT_FIXED_NODE_TAG, then one
 * whose displayName matches that tag ignoring case, and otherwise the first node's tag. With no
 * nodes it returns wanted, or null if wanted is blank.
 */
fun preferFixedNodeTag(nodes: List<ProxyNode>, wanted: String?): String? {
    val explicit = wanted?.takeIf { it.isNotBlank() }
    if (nodes.isEmpty()) return explicit
    if (explicit != null && nodes.any { it.tag == explicit }) return explicit
    nodes.firstOrNull { it.tag == DEFAULT_FIXED_NODE_TAG }?.let { return it.tag }
    nodes.firstOrNull { it.displayName.equals(DEFAULT_FIXED_NODE_TAG, ignoreCase = true) }?.let { return it.tag }
    return nodes.first().tag
}
