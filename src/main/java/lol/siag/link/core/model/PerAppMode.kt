/*
 * Converts the per-app mode to and from lowercase wire strings, also reading "only" as ALLOW and
 * "bypass" as DISALLOW.
 */
package lol.siag.link.core.model

enum class PerAppMode {
    ALL,
    DISALLOW,
    ALLOW;

    fun wire(): String = name.lowercase()

    companion object {
        // Matching ignores case, and null or any unknown value falls back to ALL.
        fun fromWire(value: String?): PerAppMode = when (value?.lowercase()) {
            "only", "allow" -> ALLOW
            "bypass", "disallow" -> DISALLOW
            else -> ALL
        }
    }
}
