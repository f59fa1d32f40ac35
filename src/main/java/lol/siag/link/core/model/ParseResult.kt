/*
 * Pairs the parsed proxy nodes with any warnings, which default to an empty list.
 */
package lol.siag.link.core.model

data class ParseResult(
    val nodes: List<ProxyNode>,
    val warnings: List<String> = emptyList()
)
