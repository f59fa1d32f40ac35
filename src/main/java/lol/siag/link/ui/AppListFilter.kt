/*
 * Keeps rows whose label or package name contains the trimmed query, ignoring case; a blank query
 * keeps every row, so only the system-app rule applies.
 */
package lol.siag.link.ui

/** 应用列表筛选。隐藏系统应用时不隐藏已选中 app，有搜索词时也不隐藏。 */
fun filterApps(apps: List<AppRow>, query: String, hideSystem: Boolean, selected: Set<String>): List<AppRow> {
    val q = query.trim()
    return apps.filter { a ->
        val matchesQuery = q.isEmpty()
                || a.label.contains(q, ignoreCase = true)
                || a.packageName.contains(q, ignoreCase = true)
        val visibleBySystem = !hideSystem || !a.isSystem || selected.contains(a.packageName) || q.isNotEmpty()
        matchesQuery && visibleBySystem
    }
}
