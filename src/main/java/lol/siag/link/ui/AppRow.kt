package lol.siag.link.ui

/** One installed app in the per-app list. */
data class AppRow(val label: String, val packageName: String, val isSystem: Boolean)
