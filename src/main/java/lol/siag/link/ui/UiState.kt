package lol.siag.link.ui

import lol.siag.link.core.model.CustomRule
import lol.siag.link.core.model.NodeSelectMode
import lol.siag.link.core.model.PerAppMode
import lol.siag.link.core.model.ProxyNode
import lol.siag.link.core.model.RouteMode
import lol.siag.link.core.net.IpLookupResult
import lol.siag.link.core.subscribe.SubscriptionUserInfo
import lol.siag.link.pitfall.SourceEntry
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
    val delaysMs: Map<String, Long?> = emptyMap(),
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
    val routedNodeTag: String = "",
    val autoSwitchReason: String = "",
    val subscriptionUsage: SubscriptionUserInfo? = null,
    val skippedEntries: List<String> = emptyList(),
    val sources: List<SourceEntry> = emptyList(),
    val activeSourceId: String = "",
    val pendingRedirectUrl: String? = null,
    val staleNodeList: Boolean = false,
    val importRetry: Boolean = false,
    val statusIsError: Boolean = false,
    val statusStartedAt: Long? = null,
    val notice: String? = null,
    val updateLine: String = "",
    val updateChangelog: String = "",
    val updateReady: Boolean = false,
    val updateVersion: String = "",
    val updateBadge: Boolean = false,
    val updateDownloading: Boolean = false,
    val updateRequested: Boolean = false,
    val hardLock: Boolean = false,
    val haptic: Boolean = true,
    val diagUpload: Boolean = false,
    val appLocked: Boolean = false,
    val diagConsentNeeded: Boolean = false,
    val vendorHint: String? = null,
    val setupNeeded: Boolean = false,
    val learnRoutes: Boolean = true,
    val learnContribute: Boolean = true,
    val privacyDiagActive: Boolean = false,
    val hintVisible: Boolean = false,
)
