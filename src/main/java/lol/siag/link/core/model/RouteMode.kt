/*
 * Three routing modes with a lowercase string form for storage or transfer.
 */
package lol.siag.link.core.model

enum class RouteMode {
    SMART,
    GLOBAL,
    DIRECT,
    ;

    fun wire(): String = name.lowercase()

    companion object {
        // Case-insensitive, so "Global" gives GLOBAL; null or unknown text falls back to SMART.
        fun fromWire(value: String?): RouteMode =
            when (value?.lowercase()) {
                "global" -> GLOBAL
                "direct" -> DIRECT
                else -> SMART
            }
    }
}
