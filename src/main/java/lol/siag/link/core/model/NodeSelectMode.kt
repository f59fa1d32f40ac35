/*
 * Converts the node selection mode to and from lowercase wire strings, reading "auto" as URLTEST.
 */
package lol.siag.link.core.model

enum class NodeSelectMode {
    URLTEST,
    MANUAL;

    fun wire(): String = name.lowercase()

    companion object {
        // Matching ignores case, so "URLTest" gives URLTEST, while null or any unknown string
        // gives MANUAL.
        fun fromWire(value: String?): NodeSelectMode = when (value?.lowercase()) {
            "urltest", "auto" -> URLTEST
            else -> MANUAL
        }
    }
}
