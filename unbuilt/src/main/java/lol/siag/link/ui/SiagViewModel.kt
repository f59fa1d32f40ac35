package lol.siag.link.ui

import android.app.Application
import android.content.Context
import android.net.VpnService
import android.os.Build
import android.os.PowerManager
import androidx.lifecycle.viewModelScope
import io.nekohasekai.libbox.Libbox
import java.io.File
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
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import lol.siag.link.core.profile.StoredProfile
import lol.siag.link.core.subscribe.SubscriptionUserInfo
import lol.siag.link.pitfall.SourceBook
import lol.siag.link.vpn.SiagVpnService
import unnamed.AppHooks
import unnamed.BaseViewModel
import unnamed.CheckResult
import unnamed.ConnectMode
import unnamed.ConnectionHub
import unnamed.ConnectionState
import unnamed.DiagnosticLog
import unnamed.FocusTraversal
import unnamed.ImportAction
import unnamed.LockRegistry
import unnamed.NoAction
import unnamed.NodeEntry
import unnamed.NodeMode
import unnamed.NodeProber
import unnamed.PerAppMode
import unnamed.PrefsStore
import unnamed.ProfileRequest
import unnamed.ProfileStore
import unnamed.ProfileStore2
import unnamed.ProxyHelper
import unnamed.RouteMode
import unnamed.SmartModeAction
import unnamed.SourceRepository
import unnamed.SubscriptionFetcher
import unnamed.UpdateOffer
import unnamed.UpdateState
import unnamed.ViewState
import unnamed.VlessSubscriptionParser
import unnamed.fetchUpdate
import unnamed.getVendorBackgroundHint
import unnamed.refreshDomesticCatalogCache
import unnamed.withRefreshFlag
import unnamed.withStatusText

/** Main screen view model; the screen state lives in [uiStateFlow]. */
class SiagViewModel(application: Application) : BaseViewModel(application) {

    val profileStore = ProfileStore(File(app.filesDir, "siaglink"))
    val sourceBookStore = SourceRepository(File(app.filesDir, "siaglink/sources.json"))
    val diagLog = DiagnosticLog(File(app.filesDir, "siaglink/diag.log"))
    val prefsStore = PrefsStore(app)
    val uiState = MutableStateFlow(ViewState())
    val uiStateFlow = uiState.asStateFlow()
    val mutex = Mutex()
    var currentRuleSet: String = "规则集兜底：尚未准备"
    var pendingUpdate: UpdateOffer? = null
    val checkingUpdate = AtomicBoolean(false)
    val applyingUpdate = AtomicBoolean(false)
    val connecting = AtomicBoolean(false)
    var refreshJob: Job? = null

    var busy = false
    var unlocked = false
    var refreshing = false
    var lastRefreshMs = 0L
    var statusJob: Job? = null
    var sourcesJob: Job? = null
    var lastNodeList: String? = null

    init {
        AppHooks.onEnvironmentChanged = { refreshEnvironment() }
        AppHooks.onProfileChanged = { viewModelScope.launch { publishProfile(profileStore.load(), null) } }
        viewModelScope.launch { publishProfile(profileStore.load(), null) }
        viewModelScope.launch { startProbe() }
        refreshEnvironment()
        // Restore an update offer saved by an earlier check.
        run {
            val prefs = app.applicationContext.getSharedPreferences("siag_pitfall", Context.MODE_PRIVATE)
            // A saved offer is used only when name and url are non-blank, code is positive and the
            // sha is exactly 64 characters; otherwise it is ignored.
            val saved = run { val n = prefs.getString("update_offer_name", "").orEmpty(); val c = prefs.getInt("update_offer_code", 0); val u = prefs.getString("update_offer_url", "").orEmpty(); val s = prefs.getString("update_offer_sha", "").orEmpty(); if (n.isNotBlank() && c > 0 && u.isNotBlank() && s.length == 64) UpdateOffer(n, c, u, s, prefs.getString("update_offer_note", "").orEmpty()) else null }
            if (saved != null) {
                // A restored offer with code 70 or lower is treated as stale. Its keys are removed
                // so it is not shown again.
                if (saved.code > 70) {
                    pendingUpdate = saved
                    uiState.update { it.copy(updateStatus = "发现新版本 ${saved.name}", updateNote = saved.note, updateAvailable = true, updateBadge = true, updateName = saved.name) }
                } else {
                    app.applicationContext.getSharedPreferences("siag_pitfall", Context.MODE_PRIVATE).edit()
                        .remove("update_offer_name").remove("update_offer_code").remove("update_offer_url").remove("update_offer_sha").remove("update_offer_note").apply()
                }
            }
        }
        viewModelScope.launch(Dispatchers.IO) { applyProfileState(profileStore.load()) }
        viewModelScope.launch(Dispatchers.IO) { checkUpdateDaily() }
        viewModelScope.launch { refreshEnvironment() }
    }

    fun shouldPromptBattery(): Boolean {
        val powerManager = app.getSystemService(PowerManager::class.java)
        val ignoring = powerManager?.isIgnoringBatteryOptimizations(app.packageName) == true
        return !prefsStore.prefs.getBoolean("battery_prompted", false) && !ignoring
    }

    fun addSource(link: String, name: String) {
        val error = if (link.trim().startsWith("http://", ignoreCase = true)) "不支持明文链接，请改用 HTTPS 后重试" else null
        if (error != null) {
            uiState.update { it.copy(statusText = error) }
            return
        }

        val stored = sourceBookStore.loadBook()
        // Matching is on the exact string, so the same link with extra spaces becomes a new entry.
        val existing = stored.entries.firstOrNull { entry -> entry.url == link }
        val next: SourceBook
        if (existing == null) {
            val added = SourceRepository.addSubscription(stored, link, name)
            val failure = added.error
            if (failure != null) {
                uiState.update { it.copy(statusText = failure) }
                return
            }
            next = added.book
        } else {
            val entryId = existing.id
            val nameUpdated = if (name.isNotBlank()) SourceRepository.renameSubscription(stored, entryId, name) else stored
            next = nameUpdated.copy(activeId = entryId)
        }
        sourceBookStore.saveBook(next)
        uiState.update { it.copy(subscriptionUrl = link, statusText = null, sources = next.entries, activeSourceId = next.activeId) }
        // The previous refresh is cancelled, so only the newest link can write the profile.
        refreshJob?.cancel(null)
        refreshJob = viewModelScope.launch { refreshSubscription(link, true) }
    }

    // A manual choice can race the background probe; this lock makes it final.
    suspend fun connectWithBest(
        npm: Map<String, Int>,
        nam: LinkedHashMap<String, Int>,
        currentRisk: Long,
    ) {
        // Kotlin's Mutex is not reentrant, so this block calls saveProfile directly; calling
        // applyProfileState here would suspend forever on the same lock.
        mutex.withLock {
            val today = profileStore.load()
            val reason = today.autoSwitchReason
            // Only manual node mode is handled here; in any other mode the probe result is
            // dropped.
            if (NodeMode.fromKey(today.nodeSelectMode) != NodeMode.MANUAL) return
            val nodes = parseNodes(today.subscriptionBody)
            if (nodes.isEmpty()) return
            // A blank selection falls back to "Tokyo", the same default saveProfile uses.
            val preferred = today.selectedNodeTag.ifBlank { "Tokyo" }
            val pick = FocusTraversal.pickBest(
                preferred, nodes, npm, nam, currentRisk,
                if (reason == "faster") ConnectMode.FASTER_SAME_REGION
                else if (reason == "unreachable") ConnectMode.UNREACHABLE
                else ConnectMode.PINNED,
            )
            // A pinned pick clears both the routed tag and the reason, so the selected node is
            // used as is.
            val newTag = if (pick.mode == ConnectMode.PINNED) "" else pick.tag
            val newReason = when (pick.mode) {
                ConnectMode.PINNED -> ""
                ConnectMode.FASTER_SAME_REGION -> "faster"
                ConnectMode.UNREACHABLE -> "unreachable"
            }
            // When nothing changed, only the screen state is refreshed. Skipping saveProfile
            // avoids a write and, while connected, a VPN restart.
            if (today.routedNodeTag == newTag && reason == newReason) {
                uiState.update { it.copy(routedNodeTag = newTag, autoSwitchReason = newReason) }
            } else {
                saveProfile(today.copy(routedNodeTag = newTag, autoSwitchReason = newReason))
            }
        }
    }

    fun applyCheckResult(result: CheckResult, autoDownload: Boolean) {
        val offered = result.text
        val prefs = app.applicationContext.getSharedPreferences("siag_pitfall", Context.MODE_PRIVATE)
        val body = result.offer
        // Any null offer is UNKNOWN, whatever the text says. An offer with code 70 or lower counts
        // as current.
        val state =
            if (body == null && offered != "已是最新" || body == null) UpdateState.UNKNOWN
            else if (body.code > 70) UpdateState.NEWER else UpdateState.CURRENT
        when (state) {
            UpdateState.NEWER -> if (body != null) {
                val note = body.note
                val name = body.name
                pendingUpdate = body
                // These are the same keys init reads back, so the offer survives a restart.
                prefs.edit().putString("update_offer_name", name).putInt("update_offer_code", body.code).putString("update_offer_url", body.url).putString("update_offer_sha", body.sha).putString("update_offer_note", note).apply()
                uiState.update { it.copy(updateStatus = offered, updateNote = note, updateAvailable = true, updateDownloading = false, updateBadge = true, updateName = name, updateRequested = autoDownload) }
            }
            UpdateState.CURRENT -> {
                pendingUpdate = null
                prefs.edit().remove("update_offer_name").remove("update_offer_code").remove("update_offer_url").remove("update_offer_sha").remove("update_offer_note").apply()
                // The "已是最新" text appears only when autoDownload is true; a plain background
                // result leaves the status empty.
                uiState.update { it.copy(updateStatus = if (autoDownload) "已是最新" else "", updateNote = "", updateAvailable = false, updateDownloading = false, updateBadge = false, updateName = "", updateRequested = false) }
            }
            // UNKNOWN keeps the previous status unless autoDownload asks for visible feedback.
            UpdateState.UNKNOWN -> uiState.update { it.copy(updateStatus = if (autoDownload) "暂时无法检查" else it.updateStatus) }
        }
    }

    // Background check, at most once per calendar day
    fun checkUpdateDaily() {
        val prefs = app.applicationContext.getSharedPreferences("siag_pitfall", Context.MODE_PRIVATE)
        // The local date in the system time zone, as an ISO string. A zone change can make the
        // same instant fall on another day.
        val day = Instant.ofEpochMilli(System.currentTimeMillis()).atZone(ZoneId.systemDefault()).toLocalDate().toString()
        val lastDay = prefs.getString("update_check_day", "") ?: ""
        // get() is a cheap early exit; compareAndSet makes sure only one check is launched.
        // runUpdateCheck resets the flag in its finally block.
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
            if (!uri.scheme.equals("siaglink", ignoreCase = true)) return@run null
            val host = uri.host?.lowercase(Locale.ROOT) ?: return@run null
            val rawQuery = uri.rawQuery
            val query: Map<String, String> = if (rawQuery != null && rawQuery.isNotBlank()) {
                val parsed = LinkedHashMap<String, String>()
                for (part in rawQuery.split('&')) {
                    // Empty pieces such as those from "&&" are skipped. A key without '=' gets an
                    // empty value, and a repeated key keeps its last value.
                    if (part.isEmpty()) continue
                    val eq = part.indexOf('=')
                    var key = if (eq >= 0) part.substring(0, eq) else part
                    try {
                        // If decoding fails, the raw text is kept instead of dropping the
                        // parameter.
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
                "import" -> query["url"]?.takeUnless { it.isBlank() }?.let { ImportAction(it) }
                "mode" -> when (query["name"]?.lowercase(Locale.ROOT)) {
                    "direct", "global", "smart" -> SmartModeAction()
                    else -> null
                }
                "connect" -> NoAction
                else -> null
            }
        }
        when (action) {
            is ImportAction -> {
                setSubscriptionUrl(action.url)
                viewModelScope.launch { refreshSubscription(action.url, true) }
            }
            is SmartModeAction -> {
                val mode = RouteMode.SMART.key()
                viewModelScope.launch(Dispatchers.IO) { applyProfileState(profileStore.load().copy(routeMode = mode)) }
            }
            NoAction -> uiState.update { it.copy(statusText = "请点连接。深链不会在未授权时自行建立 VPN") }
            null -> uiState.update { it.copy(statusText = "链接无效或已损坏", statusIsError = true) }
        }
    }

    fun setSubscriptionUrl(url: String) {
        uiState.update { it.copy(subscriptionUrl = url) }
    }

    // VPN permission missing or battery exemption still to be asked for
    fun needsSetup(): Boolean {
        // If prepare throws, permission is treated as still needed.
        val needsPermission = runCatching { VpnService.prepare(app) != null }.getOrDefault(true)
        val promptBattery = shouldPromptBattery()
        return needsPermission || promptBattery
    }

    suspend fun applyProfileState(next: StoredProfile): Boolean = mutex.withLock {
        saveProfile(next)
    }

    fun saveProfile(updated: StoredProfile): Boolean {
        synchronized(LockRegistry.profileLock) {
            // This is checked before anything is written, so a full disk leaves the stored profile
            // unchanged.
            if (ProxyHelper.getNetworkState(app, false).storageLow) {
                uiState.update { it.copy(statusText = "存储空间不足，无法保存更改", loading = false) }
                return false
            }
            var activeTag = updated.selectedNodeTag
            if (activeTag.isBlank()) activeTag = "Tokyo"
            val parsed = try {
                // A blank body is saved with an empty node list rather than treated as an error.
                if (updated.subscriptionBody.isBlank()) null else VlessSubscriptionParser.parse(updated.subscriptionBody)
            } catch (error: Exception) {
                val raw = error.message.orEmpty()
                val friendly = when {
                    "type=" in raw -> "当前传输不可用，请换节点重试"
                    "JSON" in raw || "无法解析" in raw -> "订阅格式损坏，未应用新列表"
                    "缺少" in raw || "端口无效" in raw -> "配置不完整，请检查链接后重试"
                    else -> raw.ifBlank { "订阅格式不符，未应用新列表" }
                }
                uiState.update { it.copy(statusText = friendly, loading = false, showStaleNotice = it.nodes.isNotEmpty(), statusStartedAt = null) }
                return false
            }
            val parsedNodes = parsed?.nodes ?: emptyList()
            // If no preferred node can be picked from the list, the selection becomes empty.
            if (parsedNodes.isNotEmpty()) activeTag = ProxyHelper.pickPreferredNode(activeTag, parsedNodes) ?: ""
            // Keep the routed node only while it still exists in the list.
            val routedExists = updated.routedNodeTag.isNotBlank() && parsedNodes.isNotEmpty() && parsedNodes.any { it.id == updated.routedNodeTag }
            // routeMode is always forced to SMART, whatever the caller passed.
            val safe = updated.copy(
                routeMode = RouteMode.SMART.key(),
                selectedNodeTag = activeTag,
                routedNodeTag = if (routedExists) updated.routedNodeTag else "",
                autoSwitchReason = if (routedExists) updated.autoSwitchReason else "",
            )
            val result = ProfileStore2.saveProfileResult(app, safe, parsedNodes)
            // The rule set summary is updated even when the save below fails.
            currentRuleSet = result.ruleSet.summary()
            val error = result.error
            if (error != null) {
                uiState.update { it.copy(ruleSetStatus = currentRuleSet, statusText = error, loading = false) }
                return false
            }
            // The profile is stored only after ProfileStore2 has accepted it, so the two never
            // disagree on a failed save.
            profileStore.save(safe)
            publishProfile(safe, parsed?.skippedEntries)
            if (result.ruleSet.fallbackRules.isNotEmpty()) {
                uiState.update { it.copy(ruleSetStatus = currentRuleSet, statusText = result.ruleSet.summary()) }
            }
            // A running tunnel is restarted so it picks up the new configuration.
            if (ConnectionHub.state.value.state == ConnectionState.CONNECTED) {
                SiagVpnService.restart(app)
            }
            return true
        }
    }

    fun startProbe() {
        val nodes = uiState.value.nodes
        // The probing flag is set before launching, which stops overlapping probes. The finally
        // block clears it even on failure or cancellation.
        if (nodes.isNotEmpty() && !uiState.value.probing) {
            uiState.update { it.copy(probing = true, statusText = null) }
            viewModelScope.launch {
                try {
                    val probe = NodeProber.probe(app, nodes)
                    connectWithBest(probe.latencies, probe.failures, probe.measuredAt)
                } finally {
                    uiState.update { it.copy(probing = false) }
                }
            }
        }
    }

    fun publishProfile(profile: StoredProfile, skipped: List<String>?) {
        val url = profile.subscriptionUrl
        val nodes = parseNodes(profile.subscriptionBody)
        val skippedEntries = skipped ?: emptyList()
        uiState.update { state ->
            var status: String? = state.statusText
            // Only the two loading texts are cleared once a profile is published; any other status
            // stays.
            if (status == "正在更新订阅…" || status == "加载中…") status = null
            val nodeMode = NodeMode.fromKey(profile.nodeSelectMode)
            val selected = profile.selectedNodeTag.takeUnless { it.isBlank() }
            val shownUrl = if (url.isNotBlank()) url else state.subscriptionUrl
            var label = ""
            if (url.isNotBlank()) {
                // The label has the form "host…abc123", where the last part is the final six hex
                // digits of the SHA-256 of the trimmed URL. The host is "?" when it cannot be
                // parsed.
                val host = runCatching { URI(url.trim()).host }.getOrNull()?.takeUnless { it.isBlank() } ?: "?"
                val digest = MessageDigest.getInstance("SHA-256").digest(url.trim().toByteArray(Charsets.UTF_8))
                val hex = digest.joinToString("") { "%02x".format(it) }
                // Host plus a short hash, so the full link stays hidden
                label = "$host…${hex.takeLast(6)}"
            }
            val userInfo = profile.userInfo ?: SubscriptionUserInfo(null, null, null, null)
            val libboxStatus = try {
                Libbox.CommandClashMode
                "libbox 1.14.4 已接入"
            } catch (e: Throwable) {
                try {
                    Libbox.CommandClashMode
                    "已发现 libbox 类，CommandServer 桥尚未接线，TUN 不会建立"
                } catch (e2: Throwable) {
                    "libbox 未接入（无 AAR）。配置可生成，TUN 不会建立，流量不会被接管"
                }
            }
            state.copy(
                notice = null,
                nodeSelectMode = nodeMode,
                nodes = nodes,
                selectedNodeTag = selected,
                routedNodeTag = profile.routedNodeTag,
                autoSwitchReason = profile.autoSwitchReason,
                subscriptionUrl = shownUrl,
                subscriptionLabel = label,
                subscriptionName = profile.subscriptionName,
                lastUpdatedMs = profile.lastUpdatedMs,
                userInfo = userInfo,
                perAppMode = PerAppMode.fromKey(profile.perAppMode),
                perAppPackages = profile.perAppPackages,
                ipv6Enabled = profile.ipv6Enabled,
                favoriteNodes = profile.favoriteNodes.toSet(),
                sniffEnabled = profile.sniffEnabled,
                customRules = profile.customRules,
                ruleSetStatus = currentRuleSet,
                statusText = status,
                loading = false,
                skippedEntries = skippedEntries,
                libboxStatus = libboxStatus,
                statusStartedAt = if (status == state.statusText) state.statusStartedAt else null,
                autoConnect = profile.autoConnect,
            )
        }
        if (nodes.isNotEmpty() && !uiState.value.probing) {
            // Node ids joined by newlines make the key, so a new probe runs only when the id list
            // changes, not on every publish.
            val key = nodes.joinToString("\n") { it.id }
            if (key != lastNodeList) {
                lastNodeList = key
                startProbe()
            }
        }
    }

    suspend fun refreshSubscription(url: String, userInitiated: Boolean) {
        val link = url.trim()
        val profile = profileStore.load()
        val firstLoad = profile.subscriptionBody.isBlank()
        // Having nodes means a stored body exists, so a failure can tell the user the old list is
        // still usable.
        val hadNodes = !firstLoad
        val plainHttpError = if (link.trim().startsWith("http://", ignoreCase = true)) "不支持明文链接，请改用 HTTPS 后重试" else null
        if (plainHttpError != null) {
            uiState.update { withStatusText(it, plainHttpError, hadNodes) }
            return
        }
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
        uiState.update { it.copy(statusText = loadingText, loading = true, pendingConfirmUrl = null, statusStartedAt = System.currentTimeMillis()) }
        try {
            val fetched = withContext(Dispatchers.IO) { runCatching { SubscriptionFetcher.fetch(link, userInitiated) } }
            // This is checked after the blocking fetch, so a refresh cancelled meanwhile (for
            // example by addSource) writes nothing.
            coroutineContext.ensureActive()
            var message = "订阅多次更新失败，仍可使用上次成功的节点"
            if (fetched.isFailure) {
                // Consecutive failures are counted. For example, streak 1 shows the specific
                // error; from streak 2 on, with a stored body, the generic "still usable" text is
                // shown. Without a body the specific error is always shown.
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
            if (parsed.needsConfirm) {
                // A fetch that needs confirmation stops here and keeps the link in
                // pendingConfirmUrl for the user to confirm.
                uiState.update { it.copy(statusText = parsed.message, loading = false, pendingConfirmUrl = link, showStaleNotice = hadNodes, statusStartedAt = null) }
                return
            }
            val body = parsed.body
            if (body == null) {
                val streak = prefsStore.prefs.getInt("fail_streak", 0) + 1
                prefsStore.setFailStreak(streak)
                if (profile.subscriptionBody.isBlank() || streak < 2) message = parsed.message
                val code = response.statusCode
                // On 401 or 403 the VPN is stopped.
                if (code == 401 || code == 403) {
                    SiagVpnService.stop(app)
                }
                uiState.update { withStatusText(it, message, hadNodes) }
                return
            }
            busy = false
            // A success resets the streak, so the next failure again shows the specific error.
            prefsStore.setFailStreak(0)
            // applyProfileState takes the mutex and then blocks on a monitor and disk I/O, so it
            // runs on IO.
            withContext(Dispatchers.IO) {
                applyProfileState(profile.copy(subscriptionUrl = link, subscriptionBody = body))
            }
        } catch (e: CancellationException) {
            uiState.update { withRefreshFlag(it, true) }
            throw e
        }
    }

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
        val environment = ProxyHelper.getNetworkState(app, lostExemption)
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
            // Privacy diagnostics stay active while the stored end time is still in the future.
            val privacyDiagActive = pitfallPrefs.getLong("privacy_diag_until", 0L) > System.currentTimeMillis()
            val diagConsentNeeded = !prefs.getBoolean("diag_asked", false)
            val appLock = prefs.getString("app_lock", "") ?: ""
            // The app is locked only when a lock value is set and this view model has not been
            // unlocked.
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

    fun runUpdateCheck(day: String, persistDay: Boolean) {
        try {
            // The catalog cache is refreshed even when fetchUpdate throws, and its own errors are
            // swallowed.
            val offered = try {
                fetchUpdate(app)
            } finally {
                try {
                    refreshDomesticCatalogCache(app)
                } catch (ignored: Throwable) {
                }
            }
            if (offered.diagText.isNotBlank()) diagLog.append(offered.diagText, System.currentTimeMillis())
            // An unfetched result leaves the day unsaved, so a later call the same day retries. A
            // pending download request is dropped.
            if (!offered.fetched) {
                applyingUpdate.set(false)
                return
            }
            if (persistDay) {
                app.applicationContext.getSharedPreferences("siag_pitfall", Context.MODE_PRIVATE).edit()
                    .putString("update_check_day", day).apply()
            }
            // getAndSet consumes the request, so autoDownload is true for at most one result.
            applyCheckResult(offered.check, applyingUpdate.getAndSet(false))
        } finally {
            checkingUpdate.set(false)
        }
    }

    fun setHintVisible(visible: Boolean) {
        uiState.update { it.copy(hintVisible = visible) }
    }

    companion object {
        @JvmStatic
        fun parseNodes(body: String): List<NodeEntry> = if (body.isBlank()) emptyList() else runCatching { VlessSubscriptionParser.parse(body).nodes }.getOrDefault(emptyList())

        /** Never surface raw network error strings; the user gets one plain explanation. */
        @JvmStatic
        fun friendlyError(raw: String?): String {
            // Matching is case-insensitive, and timeouts are checked first: "SSL handshake timed
            // out" yields the timeout text.
            val lower = raw?.lowercase(Locale.ROOT).orEmpty()
            return when {
                "timeout" in lower || "timed out" in lower -> "加载超时"
                "hostname" in lower || "certificate" in lower || "ssl" in lower -> "订阅安全校验失败，未更新列表"
                else -> "加载失败，请重试"
            }
        }
    }
}
