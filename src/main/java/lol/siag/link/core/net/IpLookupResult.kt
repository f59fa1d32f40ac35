/*
 * Outcome of a lookup; addresses pairs each displayed IP with its region label, and error defaults
 * to null.
 */
package lol.siag.link.core.net

data class IpLookupResult(
    val query: String,
    val regionLabel: String,
    val suggestedOutbound: String,
    val ruleKind: String?,
    val ruleValue: String?,
    val addresses: List<Pair<String, String>>,
    val error: String? = null,
)
