/*
 * Pairs generated JSON text with its active proxy, node tags and notes.
 */
package lol.siag.link.core.model

data class RenderedConfig(
    val json: String,
    val activeProxy: String,
    val nodeTags: List<String>,
    val notes: List<String> = emptyList(),
)
