package lol.siag.link.core.subscribe

import kotlin.text.Regex

/**
 * Builds the short, human label shown for a node: the raw node tag is reduced to a compact
 * **region** label ("Tokyo", "Los Angeles", …).
 *
 * Pure and deterministic; presentation-only (does not touch the node list itself).
 */
object NodeDisplay {

    /** Ordered longest-first so a longer key wins over a shorter one it contains; matched case-insensitively. */
    private val regions: List<Pair<String, String>> = listOf(
        "silicon valley" to "Silicon Valley", "los angeles" to "Los Angeles", "san francisco" to "San Francisco",
        "new york" to "New York", "hong kong" to "Hong Kong", "sao paulo" to "Sao Paulo",
        "singapore" to "Singapore", "hongkong" to "Hong Kong", "frankfurt" to "Frankfurt",
        "amsterdam" to "Amsterdam", "ashburn" to "Ashburn", "virginia" to "Virginia",
        "chicago" to "Chicago", "seattle" to "Seattle", "fremont" to "Fremont",
        "istanbul" to "Istanbul", "bangalore" to "Bangalore", "taipei" to "Taipei",
        "taiwan" to "Taiwan", "tokyo" to "Tokyo", "osaka" to "Osaka", "seoul" to "Seoul",
        "korea" to "Korea", "japan" to "Japan", "oregon" to "Oregon", "london" to "London",
        "" to "", "mumbai" to "Mumbai", "paris" to "Paris", "dallas" to "Dallas", "miami" to "Miami",
        "dubai" to "Dubai", "toronto" to "Toronto",
        "" to "Tokyo", "" to "Osaka", "" to "Seoul", "" to "Korea", "" to "Singapore",
        "" to "Japan", "" to "Oregon", "" to "Hong Kong", "" to "Taiwan", "" to "Taipei",
    ).sortedByDescending { it.first.length }

    private val paren = Regex("")
    private val portToken = Regex("")
    private val tierToken =
        Regex("""(?i)(?:^|[^A-Za-z0-9])(?:high|nano|premium|standard|plus|vip|lite|basic|ultra|mega|mini|max|mid|low|tier|gold|silver|bronze|n[0-9]+|s[0-9]+|t[0-9]+)(?=$|[^A-Za-z0-9])""")

    /** A compact region/name label for a node tag, or "" when nothing meaningful remains. */
    fun regionLabel(raw: String): String {
        val s = raw.trim()
        if (s.isEmpty()) return ""
        val lower = s.lowercase()
        // Prefer a known region/country token anywhere in the name.
        regions.firstOrNull { lower.contains(it.first) }?.let { return it.second }
        // Otherwise strip obvious noise and keep the readable remainder.
        val cleaned = s.replace(paren, " ")
            .replace(portToken, " ")
            .replace(tierToken, " ")
            .replace(Regex(""), " ")
            .trim(*charArrayOf())
        return if (cleaned.isNotBlank()) cleaned else ""
    }
}
