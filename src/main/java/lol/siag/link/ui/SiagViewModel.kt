/*
 * Drives the main screen: one mutable UiState flow collects profile, subscription, node-probe,
 * update and environment results, and every screen action either edits that state or changes the
 * stored profile. Profile changes funnel through applyProfileState into saveProfile, which parses
 * the subscription, writes the config through ActiveConfig, and only then stores the profile and
 * republishes it. publishProfile derives the node list and labels from the stored profile, and it
 * starts a latency probe whenever the set of node tags changes. The probe result feeds
 * connectWithBest, which may store a new routed node. Update offers live both in pendingUpdate and
 * in the "siag_pitfall" preferences, so a launch can restore an earlier offer.
 */
package lol.siag.link.ui

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.VpnService
import android.os.Build
import android.os.PowerManager
import androidx.lifecycle.viewModelScope
import io.nekohasekai.libbox.Libbox
import java.io.File
import java.net.InetAddress
import java.net.URI
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.Instant
import java.time.ZoneId
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import lol.siag.link.core.model.CustomRule
import lol.siag.link.core.model.NodeSelectMode
import lol.siag.link.core.model.PerAppMode
import lol.siag.link.core.model.ProxyNode
import lol.siag.link.core.model.RouteMode
import lol.siag.link.core.model.ProfileOptions
import lol.siag.link.core.model.perAppPlan
import lol.siag.link.core.model.preferFixedNodeTag
import lol.siag.link.core.net.IpLookup
import lol.siag.link.core.profile.ProfileStore
import lol.siag.link.core.profile.StoredProfile
import lol.siag.link.core.profile.copy
import lol.siag.link.core.subscribe.DeepLink
import lol.siag.link.core.subscribe.SubscriptionUserInfo
import lol.siag.link.core.subscribe.SubscriptionUserInfoCompanion
import lol.siag.link.pitfall.SourceBook
import lol.siag.link.vpn.ActiveConfig
import lol.siag.link.vpn.ConnStatus
import lol.siag.link.vpn.GeoIpFiles
import lol.siag.link.vpn.SiagVpnService
import lol.siag.link.vpn.VpnRuntime
import unnamed.AppHooks
import unnamed.BaseViewModel
import unnamed.CheckResult
import unnamed.ConnectMode
import unnamed.DiagnosticLog
import unnamed.FocusTraversal
import unnamed.LockRegistry
import unnamed.NodeProber
import unnamed.PrefsStore
import unnamed.ProfileRequest
import unnamed.ProxyHelper
import unnamed.PooledStore
import unnamed.SubscriptionFetcher
import unnamed.UpdateOffer
import unnamed.UpdateState
import unnamed.VlessSubscriptionParser
import unnamed.fetchUpdate
import unnamed.getVendorBackgroundHint
import unnamed.refreshDomesticCatalogCache
import unnamed.withRefreshFlag
import unnamed.withStatusText

/** Main screen view model; the screen state lives in [uiStateFlow]. */
class SiagViewModel(application: Application) : BaseViewModel(application) {

    /**
     * All three stores share the "siaglink" folder under the app's files directory, so the
     * profile, source book and diagnostic log sit side by side.
     */
    val profileStore = ProfileStore(File(app.filesDir, "siaglink"))
    val sourceBookStore = PooledStore(File(app.filesDir, "siaglink/sources.json"))
    val diagLog = DiagnosticLog(File(app.filesDir, "siaglink/diag.log"))
    val prefsStore = PrefsStore(app)
    /**
     * The single source of screen state; every method changes it through update or copy, so
     * concurrent writers do not lose each other's fields.
     */
    val uiState = MutableStateFlow(UiState())
    val uiStateFlow = uiState.asStateFlow()
    /**
     * Serialises profile read-modify-write in applyProfileState and connectWithBest. A coroutine
     * Mutex is not reentrant, so code that already holds it must call saveProfile directly rather
     * than applyProfileState.
     */
    val mutex = Mutex()
    /**
     * Holds the note from the latest ruleset install in saveProfile; publishProfile copies it into
     * rulesetNote on every publish.
     */
    var currentRuleSet: String = "规则集兜底：尚未准备"
    var pendingUpdate: UpdateOffer? = null
    /**
     * Set by compareAndSet in checkUpdateDaily and cleared in runUpdateCheck's finally block, so
     * at most one update check runs at a time.
     */
    val checkingUpdate = AtomicBoolean(false)
    /**
     * Read and cleared with getAndSet in runUpdateCheck; its value becomes the autoDownload flag
     * of applyCheckResult.
     */
    val applyingUpdate = AtomicBoolean(false)
    val connecting = AtomicBoolean(false)
    /**
     * The refresh started by addSource or onUpdate; each new one cancels this job first, so only
     * one user-started refresh runs.
     */
    var refreshJob: Job? = null

    var busy = false
    var unlocked = false
    var refreshing = false
    var lastRefreshMs = 0L
    var statusJob: Job? = null
    var sourcesJob: Job? = null
    /**
     * Newline-joined node tags from the last probe trigger; publishProfile compares against it so
     * an unchanged list is not probed again.
     */
    var lastNodeList: String? = null
    /**
     * Default lookup uses InetAddress.getAllByName, which blocks on DNS; onLookupIp therefore
     * calls it on Dispatchers.IO. Being a var, it can be replaced.
     */
    var resolver: (String) -> List<String> = { host -> InetAddress.getAllByName(host).map { it.hostAddress.orEmpty() } }

    /**
     * Order matters here: the app hooks are set first, so later environment or profile changes
     * republish state. The stored profile is then published and the probe started, and a saved
     * update offer is restored before the daily check can replace it.
     */
    init {
        AppHooks.onEnvironmentChanged = { refreshEnvironment() }
        AppHooks.onProfileChanged = { viewModelScope.launch { publishProfile(profileStore.load(), null) } }
        viewModelScope.launch { publishProfile(profileStore.load(), null) }
        viewModelScope.launch { startProbe() }
        refreshEnvironment()
        // Restore an update offer saved by an earlier check.
        run {
            val prefs = app.applicationContext.getSharedPreferences("siag_pitfall", Context.MODE_PRIVATE)
            // A saved offer is restored only when all parts are usable: a non-blank name and url,
            // a code above 0, and a sha of exactly 64 characters. Otherwise saved is null and
            // nothing changes.
            val saved = run { val n = prefs.getString("update_offer_name", "").orEmpty(); val c = prefs.getInt("update_offer_code", 0); val u = prefs.getString("update_offer_url", "").orEmpty(); val s = prefs.getString("update_offer_sha", "").orEmpty(); if (n.isNotBlank() && c > 0 && u.isNotBlank() && s.length == 64) UpdateOffer(n, c, u, s, prefs.getString("update_offer_note", "").orEmpty()) else null }
            if (saved != null) {
                // Codes above 70 count as newer, the same test applyCheckResult uses. For example,
                // a saved code 71 is shown again as ready, while 70 or lower is stale, so all five
                // keys are removed.
                if (saved.code > 70) {
                    pendingUpdate = saved
                    uiState.update { it.copy(updateLine = "发现新版本 ${saved.name}", updateChangelog = saved.note, updateReady = true, updateBadge = true, updateVersion = saved.name) }
                } else {
                    app.applicationContext.getSharedPreferences("siag_pitfall", Context.MODE_PRIVATE).edit()
                        .remove("update_offer_name").remove("update_offer_code").remove("update_offer_url").remove("update_offer_sha").remove("update_offer_note").apply()
                }
            }
        }
        // Re-saving the loaded profile on IO regenerates the config and rule note at start-up,
        // under the same mutex as any other profile change.
        viewModelScope.launch(Dispatchers.IO) { applyProfileState(profileStore.load()) }
        viewModelScope.launch(Dispatchers.IO) { checkUpdateDaily() }
        viewModelScope.launch { refreshEnvironment() }
        // Mirrors every VPN phase into status and statusDetail for the lifetime of the view model
        // and clears the refresh flag each time.
        viewModelScope.launch { VpnRuntime.phase.collect { phase -> uiState.update { withRefreshFlag(it.copy(status = phase.status, statusDetail = phase.detail), false) } } }
    }

    /**
     * Returns true only while the user has never been prompted ("battery_prompted" unset) and the
     * app is not yet exempt; a missing PowerManager counts as not exempt.
     */
    fun shouldPromptBattery(): Boolean {
        val powerManager = app.getSystemService(PowerManager::class.java)
        val ignoring = powerManager?.isIgnoringBatteryOptimizations(app.packageName) == true
        return !prefsStore.prefs.getBoolean("battery_prompted", false) && !ignoring
    }

    /**
     * Plain http links are refused before the book is touched. A link already in the book is not
     * added twice; it is renamed only if a non-blank name is given.
     */
    fun addSource(link: String, name: String) {
        val error = if (link.trim().startsWith("http://", ignoreCase = true)) "不支持明文链接，请改用 HTTPS 后重试" else null
        if (error != null) {
            uiState.update { it.copy(banner = error) }
            return
        }

        val stored = sourceBookStore.loadBook()
        // Entries are matched by exact url string, so a link differing only in spacing or case is
        // treated as new.
        val existing = stored.entries.firstOrNull { entry -> entry.url == link }
        val next: SourceBook
        if (existing == null) {
            // addSubscription returns the new book plus an optional failure text; a non-null
            // failure aborts without saving.
            val added = PooledStore.addSubscription(stored, link, name)
            val failure = added.second
            if (failure != null) {
                uiState.update { it.copy(banner = failure) }
                return
            }
            next = added.first
        } else {
            val entryId = existing.id
            val nameUpdated = if (name.isNotBlank()) PooledStore.renameSubscription(stored, entryId, name) else stored
            // For a known link, the entry's id is passed into the next book, and that book's
            // activeId is what gets published below.
            next = SourceBook.`copy$default`(nameUpdated, null, entryId, 1)
        }
        sourceBookStore.saveBook(next)
        uiState.update { it.copy(urlDraft = link, banner = null, sources = next.entries, activeSourceId = next.activeId) }
        // Saving the book and the draft url comes first; the refresh then fetches that same link
        // as a user-initiated update.
        refreshJob?.cancel(null)
        refreshJob = viewModelScope.launch { refreshSubscription(link, true) }
    }

    // A manual choice can race the background probe; this lock makes it final.
    suspend fun connectWithBest(
        npm: Map<String, Int>,
        nam: LinkedHashMap<String, Int>,
        currentRisk: Long,
    ) {
        // The profile is loaded inside the lock so the decision and the save see the same state.
        // Nothing happens unless the node mode is MANUAL and the stored body yields at least one
        // node.
        mutex.withLock {
            val today = profileStore.load()
            val reason = today.autoSwitchReason
            if (NodeSelectMode.fromWire(today.nodeSelectMode) != NodeSelectMode.MANUAL) return
            val nodes = parseNodes(today.subscriptionBody)
            if (nodes.isEmpty()) return
            // A blank selection falls back to the tag "Tokyo", the same default saveProfile uses.
            val preferred = today.selectedNodeTag.ifBlank { "Tokyo" }
            // The stored autoSwitchReason picks the mode passed in: "faster" maps to
            // FASTER_SAME_REGION, "unreachable" to UNREACHABLE, and anything else to PINNED.
            val pick = FocusTraversal.pickBest(
                preferred, nodes, npm, nam, currentRisk,
                if (reason == "faster") ConnectMode.FASTER_SAME_REGION
                else if (reason == "unreachable") ConnectMode.UNREACHABLE
                else ConnectMode.PINNED,
            )
            // A PINNED result clears the routed tag and the reason, so the selected node is used
            // as is; the other modes store pick.tag with the matching reason text.
            val newTag = if (pick.mode == ConnectMode.PINNED) "" else pick.tag
            val newReason = when (pick.mode) {
                ConnectMode.PINNED -> ""
                ConnectMode.FASTER_SAME_REGION -> "faster"
                ConnectMode.UNREACHABLE -> "unreachable"
            }
            // When tag and reason are unchanged, only the screen state is refreshed, which avoids
            // rewriting the config and restarting a connected VPN.
            if (today.routedNodeTag == newTag && reason == newReason) {
                uiState.update { it.copy(routedNodeTag = newTag, autoSwitchReason = newReason) }
            } else {
                // saveProfile is called directly because this coroutine already holds the mutex.
                saveProfile(today.copy(routedNodeTag = newTag, autoSwitchReason = newReason))
            }
        }
    }

    /**
     * Maps a check result to NEWER, CURRENT or UNKNOWN and keeps pendingUpdate, the stored offer
     * keys and the update fields of the screen state in step. autoDownload sets updateRequested on
     * NEWER and decides whether CURRENT or UNKNOWN show a visible line.
     */
    fun applyCheckResult(result: CheckResult, autoDownload: Boolean) {
        val offered = result.text
        val prefs = app.applicationContext.getSharedPreferences("siag_pitfall", Context.MODE_PRIVATE)
        val body = result.offer
        // Any result without an offer is UNKNOWN. An offer with code 71 or more is NEWER, and one
        // with 70 or less is CURRENT.
        val state =
            if (body == null && offered != "已是最新" || body == null) UpdateState.UNKNOWN
            else if (body.code > 70) UpdateState.NEWER else UpdateState.CURRENT
        when (state) {
            UpdateState.NEWER -> if (body != null) {
                val note = body.note
                val name = body.name
                pendingUpdate = body
                // These are the same keys the init block reads back, so an offer survives a
                // restart until a CURRENT result removes it.
                prefs.edit().putString("update_offer_name", name).putInt("update_offer_code", body.code).putString("update_offer_url", body.url).putString("update_offer_sha", body.sha).putString("update_offer_note", note).apply()
                uiState.update { it.copy(updateLine = offered, updateChangelog = note, updateReady = true, updateDownloading = false, updateBadge = true, updateVersion = name, updateRequested = autoDownload) }
            }
            UpdateState.CURRENT -> {
                pendingUpdate = null
                prefs.edit().remove("update_offer_name").remove("update_offer_code").remove("update_offer_url").remove("update_offer_sha").remove("update_offer_note").apply()
                uiState.update { it.copy(updateLine = if (autoDownload) "已是最新" else "", updateChangelog = "", updateReady = false, updateDownloading = false, updateBadge = false, updateVersion = "", updateRequested = false) }
            }
            // An unknown result keeps the previous line unless the check was user-driven, in which
            // case it reports that checking is unavailable.
            UpdateState.UNKNOWN -> uiState.update { it.copy(updateLine = if (autoDownload) "暂时无法检查" else it.updateLine) }
        }
    }

    // Background check, at most once per calendar day
    fun checkUpdateDaily() {
        val prefs = app.applicationContext.getSharedPreferences("siag_pitfall", Context.MODE_PRIVATE)
        // The day key is the local date in ISO form, such as 2000-01-31, so a check at 23:59 and
        // another at 00:01 fall on different days.
        val day = Instant.ofEpochMilli(System.currentTimeMillis()).atZone(ZoneId.systemDefault()).toLocalDate().toString()
        val lastDay = prefs.getString("update_check_day", "") ?: ""
        // The cheap get avoids the CAS when a check is already running. compareAndSet then claims
        // the flag, so two concurrent callers cannot both launch.
        if (!checkingUpdate.get() && lastDay != day && checkingUpdate.compareAndSet(false, true)) {
            viewModelScope.launch(Dispatchers.IO) { runUpdateCheck(day, true) }
        }
    }

    fun handleDeepLink(link: String) {
        val action = run {
            val uri = try {
                URI(link.trim())
            } catch (e: Exception) {
                return@run null
            }
            // The scheme check ignores case; the host chooses the action and is lowercased, so
            // "IMPORT" works too.
            if (!uri.scheme.equals("siaglink", ignoreCase = true)) return@run null
            val host = uri.host?.lowercase(Locale.ROOT) ?: return@run null
            val rawQuery = uri.rawQuery
            // The raw query is split by hand. Each part is cut at its first '=', a part without
            // '=' gets an empty value, and a duplicate key keeps its last value.
            val query: Map<String, String> = if (rawQuery != null && rawQuery.isNotBlank()) {
                val parsed = LinkedHashMap<String, String>()
                for (part in rawQuery.split('&')) {
                    if (part.isEmpty()) continue
                    val eq = part.indexOf('=')
                    var key = if (eq >= 0) part.substring(0, eq) else part
                    // A malformed percent escape leaves the raw text in place instead of rejecting
                    // the link; for example "a%zz" stays "a%zz".
                    try {
                        key = URLDecoder.decode(key, Charsets.UTF_8)
                    } catch (e: IllegalArgumentException) {
                    }
                    var value = if (eq >= 0) part.substring(eq + 1) else ""
                    try {
                        value = URLDecoder.decode(value, Charsets.UTF_8)
                    } catch (e: IllegalArgumentException) {
                    }
                    parsed[key] = value
                }
                parsed
            } else {
                emptyMap()
            }
            when (host) {
                "import" -> query["url"]?.takeUnless { it.isBlank() }?.let { DeepLink.Import(it) }
                "mode" -> when (query["name"]?.lowercase(Locale.ROOT)) {
                    "direct", "global", "smart" -> DeepLink.Mode(RouteMode.SMART)
                    else -> null
                }
                "connect" -> DeepLink.Connect
                else -> null
            }
        }
        when (action) {
            is DeepLink.Import -> {
                // An import only fills the url draft; nothing is fetched until the user confirms
                // with update.
                setSubscriptionUrl(action.url)
                uiState.update { it.copy(banner = "已填入订阅链接，请确认来源后点更新") }
            }
            is DeepLink.Mode -> {
                val mode = RouteMode.SMART.wire()
                viewModelScope.launch(Dispatchers.IO) { applyProfileState(profileStore.load().copy(routeMode = mode)) }
            }
            // A connect link only shows a banner; it never starts the VPN.
            DeepLink.Connect -> uiState.update { it.copy(banner = "请点连接。深链不会在未授权时自行建立 VPN") }
            null -> uiState.update { it.copy(banner = "链接无效或已损坏", statusIsError = true) }
        }
    }

    fun setSubscriptionUrl(url: String) {
        uiState.update { it.copy(urlDraft = url) }
    }

    // VPN permission missing or battery exemption still to be asked for
    fun needsSetup(): Boolean {
        // VpnService.prepare returns an Intent while consent is still needed; if the call throws,
        // permission is treated as needed.
        val needsPermission = runCatching { VpnService.prepare(app) != null }.getOrDefault(true)
        val promptBattery = shouldPromptBattery()
        return needsPermission || promptBattery
    }

    /**
     * Entry point for profile changes from coroutines; the mutex keeps load-copy-save sequences
     * from different actions from interleaving.
     */
    suspend fun applyProfileState(next: StoredProfile): Boolean = mutex.withLock {
        saveProfile(next)
    }

    /**
     * Returns true only after the config was written, the profile stored and the state
     * republished. Each failure path sets a banner, clears busy and returns false, leaving the
     * stored profile untouched.
     */
    fun saveProfile(updated: StoredProfile): Boolean {
        // Also takes the JVM lock from LockRegistry, so callers outside the mutex are serialised
        // against the same profile writes.
        synchronized(LockRegistry.profileLock) {
            // Storage is checked before anything is parsed or written, so a low-storage device
            // keeps its previous config and profile.
            if (ProxyHelper.collectDiagnostics(app, false).storageLow) {
                uiState.update { it.copy(banner = "存储空间不足，无法保存更改", busy = false) }
                return false
            }
            var activeTag = updated.selectedNodeTag
            if (activeTag.isBlank()) activeTag = "Tokyo"
            // A blank body is not an error: parsed stays null, the node list is empty, and any
            // routed node is cleared below.
            val parsed = try {
                if (updated.subscriptionBody.isBlank()) null else VlessSubscriptionParser.parse(updated.subscriptionBody)
            } catch (error: Exception) {
                // Parser messages are mapped by keyword: "type=" means transport, "JSON" or the
                // parse text means format, and the missing-field or bad-port texts mean an
                // incomplete config. Any other non-blank message is shown unchanged.
                val raw = error.message.orEmpty()
                val friendly = when {
                    "type=" in raw -> "当前传输不可用，请换节点重试"
                    "JSON" in raw || "无法解析" in raw -> "订阅格式损坏，未应用新列表"
                    "缺少" in raw || "端口无效" in raw -> "配置不完整，请检查链接后重试"
                    else -> raw.ifBlank { "订阅格式不符，未应用新列表" }
                }
                // staleNodeList flags that the shown nodes are from the last good list when a list
                // is already on screen.
                uiState.update { it.copy(banner = friendly, busy = false, staleNodeList = it.nodes.isNotEmpty(), statusStartedAt = null) }
                return false
            }
            val parsedNodes = parsed?.nodes ?: emptyList()
            // With nodes present, the selection is normalised through preferFixedNodeTag, and a
            // null result becomes blank. With no nodes, the tag stays as given, such as "Tokyo".
            if (parsedNodes.isNotEmpty()) activeTag = preferFixedNodeTag(parsedNodes, activeTag) ?: ""
            // Keep the routed node only while it still exists in the list.
            val routedExists = updated.routedNodeTag.isNotBlank() && parsedNodes.isNotEmpty() && parsedNodes.any { it.tag == updated.routedNodeTag }
            // routeMode is kept as the caller passed it.
            val safe = updated.copy(
                selectedNodeTag = activeTag,
                routedNodeTag = if (routedExists) updated.routedNodeTag else "",
                autoSwitchReason = if (routedExists) updated.autoSwitchReason else "",
            )
            // The returned install note is kept even on failure, so the screen can show the
            // ruleset state next to the error.
            val result = ActiveConfig.writeConfig(app, safe, parsedNodes)
            currentRuleSet = result.install.note
            val error = result.error
            if (error != null) {
                uiState.update { it.copy(rulesetNote = currentRuleSet, banner = error, busy = false) }
                return false
            }
            // The profile is stored only after ActiveConfig has accepted it, so the two never
            // disagree on a failed save.
            profileStore.save(safe)
            publishProfile(safe, parsed?.warnings)
            // Missing rule files do not fail the save; the profile is kept and the install note is
            // shown as a banner.
            if (result.install.missing.isNotEmpty()) {
                uiState.update { it.copy(rulesetNote = currentRuleSet, banner = result.install.note) }
            }
            // A running tunnel would keep the old config, so it is restarted only while connected.
            if (VpnRuntime.phase.value.status == ConnStatus.CONNECTED) {
                SiagVpnService.restart(app)
            }
            return true
        }
    }

    /**
     * Does nothing with no nodes. getAndUpdate sets probing and returns the old state, so only the
     * caller that saw probing false launches, and a second call during a probe is ignored.
     */
    fun startProbe() {
        val nodes = uiState.value.nodes
        if (nodes.isNotEmpty() && !uiState.getAndUpdate { it.copy(probing = true) }.probing) {
            uiState.update { it.copy(banner = null) }
            viewModelScope.launch {
                try {
                    val probe = NodeProber.probe(app, nodes)
                    // A node that did not answer is kept with a null delay, which the row shows as a timeout.
                    uiState.update { it.copy(delaysMs = probe.latencies.mapValues { (_, ms) -> ms.toLong() } + probe.failures.mapValues { null }) }
                    // Delays are shown first, then the same measurements may change the routed
                    // node; the finally block clears probing even if the probe or the switch
                    // throws.
                    connectWithBest(probe.latencies, probe.failures, probe.measuredAt)
                } finally {
                    uiState.update { it.copy(probing = false) }
                }
            }
        }
    }

    /**
     * Rebuilds the profile part of the screen state from a stored profile; skipped carries parser
     * warnings, and null means none.
     */
    fun publishProfile(profile: StoredProfile, skipped: List<String>?) {
        val url = profile.subscriptionUrl
        val nodes = parseNodes(profile.subscriptionBody)
        val skippedEntries = skipped ?: emptyList()
        uiState.update { state ->
            var status: String? = state.banner
            // Only the two loading texts are cleared by a publish; any other banner, such as an
            // error, stays visible.
            if (status == "正在更新订阅…" || status == "加载中…") status = null
            val nodeMode = NodeSelectMode.fromWire(profile.nodeSelectMode)
            val selected = profile.selectedNodeTag.takeUnless { it.isBlank() }
            val shownUrl = if (url.isNotBlank()) url else state.urlDraft
            var label = ""
            if (url.isNotBlank()) {
                // The label is the host plus the last six hex digits of the SHA-256 of the trimmed
                // url. For example, an url with host a.b gives "a.b…" followed by six hex
                // characters, and an unparsable url shows "?" as the host.
                val host = runCatching { URI(url.trim()).host }.getOrNull()?.takeUnless { it.isBlank() } ?: "?"
                val digest = MessageDigest.getInstance("SHA-256").digest(url.trim().toByteArray(Charsets.UTF_8))
                val hex = digest.joinToString("") { "%02x".format(it) }
                // Host plus a short hash, so the full link stays hidden
                label = "$host…${hex.takeLast(6)}"
            }
            val userInfo = profile.subscriptionUsage ?: SubscriptionUserInfo(null, null, null, null)
            // Touching Libbox.CommandClashMode fails with a Throwable if the class or member
            // cannot be loaded; the second probe then checks only for the class, which picks the
            // most specific status line.
            val libboxStatus = try {
                Libbox.CommandClashMode
                "libbox 1.14.4 已接入"
            } catch (e: Throwable) {
                try {
                    Libbox::class.java
                    "已发现 libbox 类，CommandServer 桥尚未接线，TUN 不会建立"
                } catch (e2: Throwable) {
                    "libbox 未接入（无 AAR）。配置可生成，TUN 不会建立，流量不会被接管"
                }
            }
            // statusStartedAt survives only while the banner text is unchanged; a cleared or new
            // banner resets it.
            state.copy(
                notice = null,
                nodeMode = nodeMode,
                nodes = nodes,
                selectedTag = selected,
                routedNodeTag = profile.routedNodeTag,
                autoSwitchReason = profile.autoSwitchReason,
                urlDraft = shownUrl,
                fingerprint = label,
                updatedAtEpochMs = profile.updatedAtEpochMs,
                subscriptionUsage = userInfo,
                perAppMode = PerAppMode.fromWire(profile.perAppMode),
                perAppPackages = profile.perAppPackages,
                customRules = profile.customRules,
                routeMode = RouteMode.fromWire(profile.routeMode),
                source = profile.source,
                hideSystemApps = profile.hideSystemApps,
                rulesetNote = currentRuleSet,
                banner = status,
                busy = false,
                skippedEntries = skippedEntries,
                libboxLine = libboxStatus,
                statusStartedAt = if (status == state.banner) state.statusStartedAt else null,
            )
        }
        // The probe restarts only when the set of tags changes, so republishing the same list, for
        // example after a mode change, does not probe again.
        if (nodes.isNotEmpty() && !uiState.value.probing) {
            val key = nodes.joinToString("\n") { it.tag }
            if (key != lastNodeList) {
                lastNodeList = key
                startProbe()
            }
        }
    }

    /**
     * Validates the link, shows a loading banner, fetches on IO, lets ProxyHelper judge the
     * response and applies a good body through applyProfileState. Errors are reported through
     * withStatusText, which gets hadNodes so an existing list can stay in use.
     */
    suspend fun refreshSubscription(url: String, userInitiated: Boolean) {
        val link = url.trim()
        val profile = profileStore.load()
        // firstLoad chooses between the first-load and the updating banner text and also widens
        // when a detailed error is shown.
        val firstLoad = profile.subscriptionBody.isBlank()
        val hadNodes = !firstLoad
        val plainHttpError = if (link.trim().startsWith("http://", ignoreCase = true)) "不支持明文链接，请改用 HTTPS 后重试" else null
        if (plainHttpError != null) {
            uiState.update { withStatusText(it, plainHttpError, hadNodes) }
            return
        }
        // Each thrown IllegalArgumentException carries the banner text, so a bad url, a non-https
        // scheme or a missing host are reported with their own message.
        val loadingText = try {
            val clean = link.trim()
            val uri = try {
                URI(clean)
            } catch (e: Exception) {
                throw IllegalArgumentException("订阅 URL 无法解析")
            }
            if (!(uri.scheme ?: "").equals("https", ignoreCase = true)) throw IllegalArgumentException("订阅必须是 HTTPS")
            val host = uri.host
            if (host == null || host.isBlank()) throw IllegalArgumentException("订阅 URL 缺少主机")
            if (firstLoad) "加载中…" else "正在更新订阅…"
        } catch (e: Exception) {
            uiState.update { withStatusText(it, e.message ?: "链接无效或已损坏", hadNodes) }
            return
        }
        uiState.update { it.copy(banner = loadingText, busy = true, pendingRedirectUrl = null, statusStartedAt = System.currentTimeMillis()) }
        try {
            // runCatching turns fetch errors into a Result. The ensureActive after it stops a
            // cancelled refresh before any state or counter is written.
            val fetched = withContext(Dispatchers.IO) { runCatching { SubscriptionFetcher.fetch(link, userInitiated) } }
            coroutineContext.ensureActive()
            var message = "订阅多次更新失败，仍可使用上次成功的节点"
            if (fetched.isFailure) {
                // The failure streak persists across launches. The first failure shows the
                // specific error; from the second on, with a stored body, the generic
                // keep-last-nodes text is shown. For example, streak 1 gives the friendly error
                // and streak 2 gives the fallback.
                val streak = prefsStore.prefs.getInt("fail_streak", 0) + 1
                prefsStore.setFailStreak(streak)
                val friendly = friendlyError(fetched.exceptionOrNull()?.message)
                if (profile.subscriptionBody.isBlank() || streak < 2) message = friendly
                uiState.update { withStatusText(it, message, hadNodes).copy(statusIsError = true) }
                return
            }
            val response = fetched.getOrThrow()
            val parsed = ProxyHelper.evaluateFetch(
                ProfileRequest(
                    profile.subscriptionBody, response.statusCode, response.contentType, response.etag,
                    response.userInfoHeader, userInitiated, response.body, response.finalUrl, response.receivedAt,
                ),
            )
            coroutineContext.ensureActive()
            // A response that needs confirmation keeps the link in pendingRedirectUrl and stops
            // without counting a failure.
            if (parsed.needsConfirm) {
                uiState.update { it.copy(banner = parsed.message, busy = false, pendingRedirectUrl = link, staleNodeList = hadNodes, statusStartedAt = null) }
                return
            }
            val body = parsed.body
            if (body == null) {
                val streak = prefsStore.prefs.getInt("fail_streak", 0) + 1
                prefsStore.setFailStreak(streak)
                if (profile.subscriptionBody.isBlank() || streak < 2) message = parsed.message
                val code = response.statusCode
                // A 401 or 403 also stops the VPN, while other rejected responses leave a running
                // tunnel alone.
                if (code == 401 || code == 403) {
                    SiagVpnService.stop(app)
                }
                uiState.update { withStatusText(it, message, hadNodes) }
                return
            }
            busy = false
            // A success resets the streak, so the next failure again shows its specific error.
            prefsStore.setFailStreak(0)
            withContext(Dispatchers.IO) {
                // A fetched list is no longer the sample; the usage header, when sent, becomes the usage note.
                applyProfileState(profile.copy(subscriptionUrl = link, subscriptionBody = body, source = "", subscriptionUsage = response.userInfoHeader?.let(SubscriptionUserInfoCompanion::parse)))
            }
        } catch (e: CancellationException) {
            // On cancellation the refresh flag is set and the exception is rethrown, so the
            // coroutine still ends as cancelled.
            uiState.update { withRefreshFlag(it, true) }
            throw e
        }
    }

    /**
     * Re-reads battery exemption, diagnostics, preferences and the source book, and publishes them
     * as screen state; it is called at start and whenever the environment hook fires.
     */
    fun refreshEnvironment() {
        val powerManager = app.getSystemService(PowerManager::class.java)
        val ignoring = powerManager?.isIgnoringBatteryOptimizations(app.packageName) ?: false
        val prefs = prefsStore.prefs
        // The exemption was granted before but is gone now
        val lostExemption = prefs.getBoolean("battery_was_ignored", false) && !ignoring
        if (ignoring) {
            prefs.edit().putBoolean("battery_was_ignored", true).apply()
        }
        if (lostExemption) {
            prefs.edit().putBoolean("battery_was_ignored", false).apply()
        }
        // The lost-exemption result feeds collectDiagnostics, which decides dozeExemptionLost for
        // the warning list below.
        val environment = ProxyHelper.collectDiagnostics(app, lostExemption)
        val book = sourceBookStore.loadBook()
        val setupNeeded = needsSetup()
        uiState.update { state ->
            val warnings = ArrayList<String>()
            if (environment.onCellular && environment.weakSignal) warnings.add("当前信号较弱，连接可能失败")
            if (environment.dataSaver) warnings.add("系统流量节省已开启，连接可能受限")
            if (environment.privateDnsStrict) warnings.add("私人 DNS 指定提供商可能影响连接，请改自动或关闭后再试")
            if (environment.lockdown) warnings.add("系统已封锁未走 VPN 的流量")
            if (environment.rooted) warnings.add("检测到 Root 环境，部分安全能力可能受限")
            if (environment.dozeExemptionLost) warnings.add("应用休眠豁免已失效，请重新设置")
            val hardLock = prefs.getBoolean("hard_lock", false)
            val haptic = prefs.getBoolean("haptic", true)
            val diagUpload = prefs.getBoolean("diag_upload", false)
            val learnRoutes = app.applicationContext.getSharedPreferences("siag_pitfall", Context.MODE_PRIVATE).getBoolean("learn_routes", true)
            val learnContribute = app.applicationContext.getSharedPreferences("siag_pitfall", Context.MODE_PRIVATE).getBoolean("learn_contribute", true)
            val pitfallPrefs = app.applicationContext.getSharedPreferences("siag_pitfall", Context.MODE_PRIVATE)
            // Private diagnostics count as active while the stored end time in milliseconds lies
            // in the future; a missing value of 0 means inactive.
            val privacyDiagActive = pitfallPrefs.getLong("privacy_diag_until", 0L) > System.currentTimeMillis()
            val diagConsentNeeded = !prefs.getBoolean("diag_asked", false)
            val appLock = prefs.getString("app_lock", "") ?: ""
            // The app shows as locked only while an app_lock value is stored and unlocked is still
            // false.
            val appLocked = appLock.isNotEmpty() && !unlocked
            val manufacturer = Build.MANUFACTURER ?: ""
            state.copy(
                hardLock = hardLock,
                haptic = haptic,
                diagUpload = diagUpload,
                appLocked = appLocked,
                diagConsentNeeded = diagConsentNeeded,
                warnings = warnings,
                vendorHint = getVendorBackgroundHint(manufacturer),
                sources = book.entries,
                activeSourceId = book.activeId,
                setupNeeded = setupNeeded,
                learnRoutes = learnRoutes,
                learnContribute = learnContribute,
                privacyDiagActive = privacyDiagActive,
            )
        }
    }

    /**
     * Runs one update check; checkingUpdate must already be claimed by the caller, and the outer
     * finally releases it whatever happens.
     */
    fun runUpdateCheck(day: String, persistDay: Boolean) {
        try {
            // The catalog cache is refreshed after every fetch attempt, even if fetchUpdate
            // throws, and its own errors are ignored.
            val offered = try {
                fetchUpdate(app)
            } finally {
                try {
                    refreshDomesticCatalogCache(app)
                } catch (ignored: Throwable) {
                }
            }
            if (offered.diagText.isNotBlank()) diagLog.append(offered.diagText, System.currentTimeMillis())
            // If nothing was fetched, the day is not stored, so a later checkUpdateDaily on the
            // same day can try again; a pending user request is dropped.
            if (!offered.fetched) {
                applyingUpdate.set(false)
                return
            }
            if (persistDay) {
                app.applicationContext.getSharedPreferences("siag_pitfall", Context.MODE_PRIVATE).edit()
                    .putString("update_check_day", day).apply()
            }
            // getAndSet reads and clears the request flag in one step, so a user request is
            // honoured by exactly one result.
            applyCheckResult(offered.check, applyingUpdate.getAndSet(false))
        } finally {
            checkingUpdate.set(false)
        }
    }

    fun setHintVisible(visible: Boolean) {
        uiState.update { it.copy(hintVisible = visible) }
    }

    /**
     * Refreshes whatever is in the url draft, cancelling any refresh still running.
     */
    fun onUpdate() {
        val link = uiState.value.urlDraft
        refreshJob?.cancel(null)
        refreshJob = viewModelScope.launch { refreshSubscription(link, true) }
    }

    // Loads the redacted sample from the assets as the subscription.
    fun onFixture() {
        // The sample replaces the body, clears the url and sets source to "fixture"; it goes
        // through the same save path, so its nodes are validated and probed.
        viewModelScope.launch(Dispatchers.IO) {
            val body = app.assets.open("sample_subscription_body.txt").bufferedReader().use { it.readText() }
            applyProfileState(profileStore.load().copy(subscriptionUrl = "", subscriptionBody = body, source = "fixture"))
        }
    }

    fun onRouteMode(mode: RouteMode) {
        viewModelScope.launch(Dispatchers.IO) { applyProfileState(profileStore.load().copy(routeMode = mode.wire())) }
    }

    fun onNodeMode(mode: NodeSelectMode) {
        viewModelScope.launch(Dispatchers.IO) { applyProfileState(profileStore.load().copy(nodeSelectMode = mode.wire())) }
    }

    /**
     * The tag is normalised in saveProfile, so an unknown tag may be replaced there.
     */
    fun onSelectNode(tag: String) {
        viewModelScope.launch(Dispatchers.IO) { applyProfileState(profileStore.load().copy(selectedNodeTag = tag)) }
    }

    /**
     * Only stops the service; the phase collector in init reflects the resulting status.
     */
    fun onDisconnect() {
        SiagVpnService.stop(app)
    }

    // Without the system's VPN consent no tunnel can be built; this is the code's text for that.
    fun onVpnConsentRefused() {
        uiState.update { it.copy(banner = "VPN 授权已失效，未能建立 TUN", setupNeeded = true) }
    }

    fun showScreen(screen: Screen) {
        uiState.update { it.copy(screen = screen) }
    }

    // Opens 分应用代理 with the installed apps and drafts taken from the profile.
    fun onPerApp() {
        // Drafts start from the stored profile, so leaving the screen without saving drops all
        // draft edits.
        val profile = profileStore.load()
        val pm = app.packageManager
        // Apps are sorted by lowercased label; FLAG_SYSTEM marks system apps for the hide filter.
        val apps = pm.getInstalledApplications(0).map { info ->
            AppRow(info.loadLabel(pm).toString(), info.packageName, (info.flags and ApplicationInfo.FLAG_SYSTEM) != 0)
        }.sortedBy { it.label.lowercase(Locale.ROOT) }
        uiState.update {
            it.copy(
                installedApps = apps,
                perAppModeDraft = PerAppMode.fromWire(profile.perAppMode),
                perAppDraft = profile.perAppPackages.toSet(),
                hideSystemApps = profile.hideSystemApps,
                banner = null,
                screen = Screen.PER_APP,
            )
        }
    }

    fun onPerAppMode(mode: PerAppMode) {
        uiState.update { it.copy(perAppModeDraft = mode) }
    }

    fun onTogglePerApp(packageName: String) {
        uiState.update { it.copy(perAppDraft = if (packageName in it.perAppDraft) it.perAppDraft - packageName else it.perAppDraft + packageName) }
    }

    fun onHideSystemApps(hide: Boolean) {
        uiState.update { it.copy(hideSystemApps = hide) }
    }

    // The draft is checked as the renderer will plan it; a rejected draft keeps the screen open with the reason.
    fun onSavePerApp() {
        // The state is read once, so the values checked and the values saved come from the same
        // snapshot.
        val state = uiState.value
        val packages = state.perAppDraft.toList()
        // perAppPlan is run only as a check; any exception's message becomes the banner and the
        // screen stays open.
        val error = runCatching { perAppPlan(ProfileOptions(perAppMode = state.perAppModeDraft, perAppPackages = packages)) }.exceptionOrNull()
        if (error != null) {
            uiState.update { it.copy(banner = error.message) }
            return
        }
        // The screen returns home at once; the save runs afterwards on IO, and its own failures
        // appear as banners.
        uiState.update { it.copy(screen = Screen.HOME) }
        viewModelScope.launch(Dispatchers.IO) {
            applyProfileState(profileStore.load().copy(perAppMode = state.perAppModeDraft.wire(), perAppPackages = packages, hideSystemApps = state.hideSystemApps))
        }
    }

    fun onIpLookup() {
        uiState.update { it.copy(screen = Screen.IP_LOOKUP, ipResult = null) }
    }

    fun onIpInput(text: String) {
        uiState.update { it.copy(ipInput = text) }
    }

    // Domains are resolved by [resolver]; the region comes from the bundled CN list.
    fun onLookupIp() {
        val raw = uiState.value.ipInput
        viewModelScope.launch(Dispatchers.IO) {
            // Lookup runs on IO because the resolver and the GeoIP file load may block; the
            // suggested outbound becomes the default choice.
            val result = IpLookup.lookup(raw, GeoIpFiles.load(app), resolver)
            uiState.update { it.copy(ipResult = result, ipOutboundChoice = result.suggestedOutbound) }
        }
    }

    fun onIpOutbound(choice: String) {
        uiState.update { it.copy(ipOutboundChoice = choice) }
    }

    fun onAddRule() {
        val state = uiState.value
        // Without a lookup result there is nothing to add, and the call returns silently.
        val result = state.ipResult ?: return
        // RuleWriteGate decides from the connection status whether rules may change; when blocked,
        // only a banner is shown.
        if (!RuleWriteGate.allow(state.status)) {
            uiState.update { it.copy(banner = RuleWriteGate.BLOCKED) }
            return
        }
        // The id is "rule-" plus the current milliseconds, so two adds in the same millisecond
        // would share an id.
        val rule = CustomRule(31, "rule-" + System.currentTimeMillis(), result.ruleKind, result.ruleValue, state.ipOutboundChoice, result.regionLabel)
        viewModelScope.launch(Dispatchers.IO) {
            val profile = profileStore.load()
            applyProfileState(profile.copy(customRules = profile.customRules + rule))
        }
    }

    fun onDeleteRule(id: String) {
        if (!RuleWriteGate.allow(uiState.value.status)) {
            uiState.update { it.copy(banner = RuleWriteGate.BLOCKED) }
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            // Removes every rule with that id; an unknown id leaves the list unchanged but still
            // re-saves the profile.
            val profile = profileStore.load()
            applyProfileState(profile.copy(customRules = profile.customRules.filter { it.ruleId != id }))
        }
    }

    /**
     * Helpers with no instance state, so both publishProfile and connectWithBest can parse bodies
     * and map errors the same way.
     */
    companion object {
        @JvmStatic
        fun parseNodes(body: String): List<ProxyNode> = if (body.isBlank()) emptyList() else runCatching { VlessSubscriptionParser.parse(body).nodes }.getOrDefault(emptyList())

        /** Never surface raw network error strings; the user gets one plain explanation. */
        @JvmStatic
        fun friendlyError(raw: String?): String {
            // For example, "Read timed out" gives the timeout text, and "SSLHandshakeException"
            // contains "ssl" and gives the security text. A null message falls through to the
            // generic retry text.
            val lower = raw?.lowercase(Locale.ROOT).orEmpty()
            return when {
                "timeout" in lower || "timed out" in lower -> "加载超时"
                "hostname" in lower || "certificate" in lower || "ssl" in lower -> "订阅安全校验失败，未更新列表"
                else -> "加载失败，请重试"
            }
        }
    }
}
