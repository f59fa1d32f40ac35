package lol.siag.link.ui

import lol.siag.link.core.model.CustomRule
import lol.siag.link.core.model.NodeSelectMode
import lol.siag.link.core.model.PerAppMode
import lol.siag.link.core.model.ProxyNode
import lol.siag.link.core.model.RouteMode
import lol.siag.link.core.net.IpLookupResult
import lol.siag.link.vpn.ConnStatus
import lol.siag.link.vpn.LibboxAvailability

/** UI 状态。 */
data class UiState(
    val status: ConnStatus = ConnStatus.DISCONNECTED,
    val statusDetail: String = "未连接",
    val routeMode: RouteMode = RouteMode.SMART,
    val nodeMode: NodeSelectMode = NodeSelectMode.MANUAL,
    val nodes: List<ProxyNode> = emptyList(),
    val selectedTag: String? = "Tokyo",
    val delaysMs: Map<String, Long> = emptyMap(),
    val probing: Boolean = false,
    val urlDraft: String = "",
    val fingerprint: String = "",
    val source: String = "",
    val updatedAtEpochMs: Long = 0L,
    val perAppMode: PerAppMode = PerAppMode.ALL,
    val perAppPackages: List<String> = emptyList(),
    val perAppModeDraft: PerAppMode = PerAppMode.ALL,
    val perAppDraft: Set<String> = emptySet(),
    val installedApps: List<AppRow> = emptyList(),
    val hideSystemApps: Boolean = true,
    val customRules: List<CustomRule> = emptyList(),
    val ipInput: String = "",
    val ipResult: IpLookupResult? = null,
    val ipOutboundChoice: String = "direct",
    val rulesetNote: String = "规则集兜底：尚未准备",
    val screen: Screen = Screen.HOME,
    val banner: String? = null,
    val busy: Boolean = false,
    val warnings: List<String> = emptyList(),
    val versionName: String = "0.1.5",
    val libboxLine: String = LibboxAvailability.statusLine(),
)
