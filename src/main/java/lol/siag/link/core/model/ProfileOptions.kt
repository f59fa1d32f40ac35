/*
 * Collects the user's profile choices; by default the node mode is manual with
 * DEFAULT_FIXED_NODE_TAG, the per-app mode is ALL and there are no custom rules.
 */
package lol.siag.link.core.model

data class ProfileOptions(
    val routeMode: RouteMode = RouteMode.SMART,
    val nodeSelectMode: NodeSelectMode = NodeSelectMode.MANUAL,
    val selectedNodeTag: String? = DEFAULT_FIXED_NODE_TAG,
    val perAppMode: PerAppMode = PerAppMode.ALL,
    val perAppPackages: List<String> = emptyList(),
    val selfPackage: String = SELF_PACKAGE,
    val customRules: List<CustomRule> = emptyList()
)
