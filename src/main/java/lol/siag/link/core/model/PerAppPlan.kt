/*
 * Turns profile options into a per-app plan that lists the packages to exclude or include.
 * perAppPlan trims the listed packages, drops empty ones and removes duplicates, then fills the
 * lists according to the mode.
 */
package lol.siag.link.core.model

data class PerAppPlan(
    val mode: PerAppMode,
    val disallowedPackages: List<String>,
    val allowedPackages: List<String>
) {
    /**
     * True only in ALLOW mode, the only mode in which perAppPlan fills allowedPackages.
     */
    val useAllowedList: Boolean get() = mode == PerAppMode.ALLOW
}

fun perAppPlan(options: ProfileOptions): PerAppPlan {
    // A blank selfPackage falls back to SELF_PACKAGE.
    val self = options.selfPackage.ifBlank { SELF_PACKAGE }
    val listed = options.perAppPackages
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .distinct()

    return when (options.perAppMode) {
        // In ALL mode only the app's own package is excluded.
        PerAppMode.ALL -> PerAppPlan(
            mode = PerAppMode.ALL,
            disallowedPackages = listOf(self),
            allowedPackages = emptyList()
        )

        // Self always comes first, e.g. self "x" and listed ["y", "x", " y "] give ["x", "y"].
        PerAppMode.DISALLOW -> PerAppPlan(
            mode = PerAppMode.DISALLOW,
            disallowedPackages = listOf(self).plus(listed.filter { it != self }).distinct(),
            allowedPackages = emptyList()
        )

        PerAppMode.ALLOW -> {
            val selected = listed.filter { it != self }
            // If only the app itself was listed, nothing remains, so rendering fails here.
            if (selected.isEmpty()) {
                throw ProfileRenderException("「仅这些 App」至少选择一个其他应用")
            }
            PerAppPlan(
                mode = PerAppMode.ALLOW,
                disallowedPackages = emptyList(),
                allowedPackages = selected
            )
        }
    }
}
