package unnamed

import lol.siag.link.ui.UiState

/** The state after a subscription step ends with [text]; [hadNodes] keeps the old list marked stale. */
fun withStatusText(state: UiState, text: String, hadNodes: Boolean): UiState =
    state.copy(banner = text, busy = false, staleNodeList = hadNodes, statusStartedAt = null)

/** Sets the import-retry flag that a refresh leaves behind. */
fun withRefreshFlag(state: UiState, flag: Boolean): UiState = state.copy(importRetry = flag)

/** A background-run hint for the device maker; this version knows none. */
fun getVendorBackgroundHint(manufacturer: String): String? = null
