/*
 * Draws the app's main screen from one UiState snapshot and reports every user action through the
 * callback parameters, so data only flows in as state and out as lambdas. The only state kept here
 * is UI-local: whether the node list is expanded, whether the overflow menu is open and whether
 * the diagnostics dialog is shown. The private helpers at the bottom turn state fields into
 * display text and colours. subscriptionNote picks a single line of subscription info. visibleName
 * and selectedVisibleName fall back to NodeDisplay.regionLabel when a node has no display name.
 * NodeRow draws one node with its selection radio and latest delay result.
 */
package lol.siag.link.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import lol.siag.link.core.model.NodeSelectMode
import lol.siag.link.core.model.ProxyNode
import lol.siag.link.core.model.RouteMode
import lol.siag.link.core.subscribe.NodeDisplay
import lol.siag.link.vpn.ConnStatus

/**
 * HomeScreen never changes UiState itself. For example, typing in the URL field only calls
 * onUrlChange, and the new text appears once the caller supplies a new state.urlDraft.
 */
@Composable
fun HomeScreen(
    state: UiState,
    onConnect: () -> Unit,
    onDisconnect: () -> Unit,
    onRouteMode: (RouteMode) -> Unit,
    onNodeMode: (NodeSelectMode) -> Unit,
    onSelectNode: (String) -> Unit,
    onUrlChange: (String) -> Unit,
    onUpdate: () -> Unit,
    onFixture: () -> Unit,
    onProbe: () -> Unit,
    onPerApp: () -> Unit,
    onIpLookup: () -> Unit,
) {
    // nodesOpen and diag use rememberSaveable, so they survive configuration changes such as
    // rotation. menuOpen uses plain remember, so an open dropdown closes after such a change.
    var nodesOpen by rememberSaveable { mutableStateOf(false) }
    var menuOpen by remember { mutableStateOf(false) }
    var diag by rememberSaveable { mutableStateOf(false) }

    // The outer Box holds the main column and, while diag is true, the diagnostics dialog.
    Box(Modifier.fillMaxSize()) {
        // windowInsetsPadding(safeDrawing) keeps the content clear of system bars and cutouts.
        // spacedBy(8.dp) sets the gap between every direct child of the column.
        Column(
            Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.safeDrawing)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("SiagLink", style = MaterialTheme.typography.titleLarge)
                Text(
                    text = "  v${state.versionName}",
                    modifier = Modifier.align(Alignment.Bottom),
                    style = MaterialTheme.typography.labelSmall,
                )
                // The weighted Spacer takes up all the free width, which pushes the menu button to
                // the right edge.
                Spacer(Modifier.weight(1f))
                Box {
                    TextButton(
                        onClick = { menuOpen = true },
                        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp),
                    ) { Text("更多", style = MaterialTheme.typography.labelMedium) }
                    // Each item sets menuOpen to false before running its action, so the menu
                    // closes whatever the action does. Only the sample-loading item depends on
                    // state.busy; the other two stay enabled at all times.
                    DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                        DropdownMenuItem(
                            text = { Text("加载脱敏样例") },
                            onClick = { menuOpen = false; onFixture() },
                            enabled = !state.busy,
                        )
                        DropdownMenuItem(
                            text = { Text("诊断与规则集") },
                            onClick = { menuOpen = false; diag = true },
                        )
                        DropdownMenuItem(
                            text = { Text("当前出口 IP") },
                            onClick = { menuOpen = false; onIpLookup() },
                        )
                    }
                }
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The field is controlled: its value always comes from state.urlDraft and every
                // edit is routed to onUrlChange.
                OutlinedTextField(
                    value = state.urlDraft,
                    onValueChange = onUrlChange,
                    modifier = Modifier.weight(1f),
                    singleLine = true,
                    textStyle = MaterialTheme.typography.bodyMedium,
                    label = { Text("订阅 URL") },
                )
                // state.busy disables this button and also the sample-loading menu item and the
                // connect button. The label switches to its in-progress text while busy.
                Button(onClick = onUpdate, enabled = !state.busy) {
                    Text(if (state.busy) "更新中" else "更新")
                }
            }
            // At most one note line is shown, and it is cut to a single ellipsized line. Nothing
            // is drawn when subscriptionNote returns null.
            subscriptionNote(state)?.let { note ->
                Text(
                    note,
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            Column(verticalArrangement = Arrangement.spacedBy(0.dp)) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // This is a 10dp circle whose colour comes from statusColor for the current
                    // ConnStatus.
                    Box(
                        Modifier
                            .size(10.dp)
                            .clip(CircleShape)
                            .background(statusColor(state.status)),
                    )
                    Text(
                        text = state.statusDetail,
                        style = MaterialTheme.typography.titleMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                Text(
                    text = state.libboxLine,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The banner appears only when it is non-null. It uses the error colour and is cut to
            // two lines.
            state.banner?.let {
                Text(
                    it,
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.error,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            // active is true for CONNECTING and ERROR as well as CONNECTED, so in each of those
            // states the big button shows "停止" and calls onDisconnect.
            val active = state.status != ConnStatus.DISCONNECTED
            // The button is never enabled while busy. When active it is always enabled, so
            // stopping stays possible. When disconnected it needs either DIRECT routing or at
            // least one node. Example: disconnected, SMART mode, empty node list gives disabled;
            // switching to DIRECT enables it.
            val connectEnabled =
                !state.busy && (active || state.routeMode == RouteMode.DIRECT || state.nodes.isNotEmpty())
            Button(
                onClick = { if (active) onDisconnect() else onConnect() },
                enabled = connectEnabled,
                shape = RoundedCornerShape(26.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
            ) {
                Text(if (active) "停止" else "连接", style = MaterialTheme.typography.titleMedium)
            }

            Surface(
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.surfaceVariant,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Column(
                    Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Each chip is selected when its mode equals state.routeMode. Clicking a
                        // chip calls the callback even if that chip is already selected.
                        ModeChip("智能", state.routeMode == RouteMode.SMART) { onRouteMode(RouteMode.SMART) }
                        ModeChip("全局", state.routeMode == RouteMode.GLOBAL) { onRouteMode(RouteMode.GLOBAL) }
                        ModeChip("直连", state.routeMode == RouteMode.DIRECT) { onRouteMode(RouteMode.DIRECT) }
                    }
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // MANUAL makes NodeRow show radio buttons. URLTEST hides them and changes
                        // the outbound line below.
                        ModeChip("固定节点", state.nodeMode == NodeSelectMode.MANUAL) { onNodeMode(NodeSelectMode.MANUAL) }
                        ModeChip("自动最快", state.nodeMode == NodeSelectMode.URLTEST) { onNodeMode(NodeSelectMode.URLTEST) }
                    }
                }
            }

            // In URLTEST mode no node is named. In MANUAL mode the name comes from
            // selectedVisibleName, which returns "未选择" when no tag is selected.
            Text(
                text = if (state.nodeMode == NodeSelectMode.URLTEST) {
                    "当前出站：自动最快"
                } else {
                    "当前出站：${selectedVisibleName(state)}"
                },
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )

            // The collapsed label includes the current node count, e.g. "展开节点（12）" for 12 nodes.
            OutlinedButton(onClick = { nodesOpen = !nodesOpen }, modifier = Modifier.fillMaxWidth()) {
                Text(if (nodesOpen) "收起节点" else "展开节点（${state.nodes.size}）")
            }

            if (nodesOpen) {
                // weight(1f) gives the list all the height left between the toggle and the per-app
                // button. The Spacer in the else branch takes that same space, so the per-app
                // button stays at the bottom when the list is collapsed.
                LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
                    if (state.nodes.isEmpty()) {
                        item {
                            Text(
                                "更新订阅后显示节点",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    } else {
                        // Rows are keyed by node tag, so the tags must be unique because
                        // LazyColumn rejects duplicate keys.
                        items(state.nodes, key = { it.tag }) { n -> NodeRow(n, state, onSelectNode) }
                        item {
                            // The probe button is appended as the last list item only when nodes
                            // exist. It stays disabled while state.probing is true.
                            TextButton(onClick = onProbe, enabled = !state.probing) {
                                Text(if (state.probing) "测速中" else "测 TCP 延迟")
                            }
                        }
                    }
                }
            } else {
                Spacer(Modifier.weight(1f))
            }

            TextButton(onClick = onPerApp, modifier = Modifier.fillMaxWidth()) {
                Text("分应用代理", style = MaterialTheme.typography.labelMedium)
            }
        }

        if (diag) {
            AlertDialog(
                onDismissRequest = { diag = false },
                confirmButton = { TextButton({ diag = false }) { Text("关闭") } },
                title = { Text("诊断") },
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // This line reuses routeLabel and nodeLabel, so it matches the chip labels
                        // and the outbound line shown on the main screen.
                        Text("模式 ${routeLabel(state.routeMode)} · 节点 ${nodeLabel(state)}")
                        Text("异常分流：已禁用")
                        Text("规则 https://ruleset-host.example/assets/rulesets/")
                        // The ruleset note is shown exactly as the state provides it.
                        Text(state.rulesetNote)
                        Text("国内 DNS 223.5.5.5，直连 socket 会 protect。")
                    }
                },
            )
        }
    }
}

/**
 * Draws one node entry. Selection is reported by tag through onSelectNode; the row itself keeps no
 * state.
 */
@Composable
private fun NodeRow(node: ProxyNode, state: UiState, onSelectNode: (String) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        if (state.nodeMode == NodeSelectMode.MANUAL) {
            // The radio is checked when this node's tag equals state.selectedTag. When selectedTag
            // is null, no radio is checked.
            RadioButton(selected = state.selectedTag == node.tag, onClick = { onSelectNode(node.tag) })
        }
        Column(Modifier.weight(1f)) {
            Text(visibleName(node), style = MaterialTheme.typography.bodyMedium, maxLines = 1)
            // delaysMs has three cases per tag: a missing key means not tested, a key mapped to
            // null means timeout, and any other value is shown in milliseconds. The containment
            // check has to come first because get returns null for both a missing key and a null
            // value. Example: {"a" to 120, "b" to null} gives "TCP 120 ms" for a, "TCP 超时" for b,
            // and "未测速" for any other tag.
            Text(
                text = when {
                    node.tag !in state.delaysMs -> "未测速"
                    state.delaysMs[node.tag] == null -> "TCP 超时"
                    else -> "TCP ${state.delaysMs[node.tag]} ms"
                },
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

@Composable
private fun ModeChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // This is a thin wrapper that gives every mode toggle the same FilterChip form.
    FilterChip(selected = selected, onClick = onClick, label = { Text(label) })
}

/** 警告优先；否则样例标识，或订阅指纹（若有）。 */
private fun subscriptionNote(state: UiState): String? =
    when {
        // All warnings are joined with a full-width semicolon, e.g. ["x", "y"] gives "x；y". While
        // any warning exists, the sample and fingerprint notes are hidden.
        state.warnings.isNotEmpty() -> state.warnings.joinToString("；")
        // Matching is an exact string comparison of state.source against "fixture".
        state.source == "fixture" -> "本地脱敏样例，不是线上订阅"
        // isNotBlank means an empty or whitespace-only fingerprint falls through to null, so no
        // note line is drawn.
        state.fingerprint.isNotBlank() -> "指纹 ${state.fingerprint}"
        else -> null
    }

/**
 * The when is used as a value with no else branch, so every ConnStatus constant must be listed
 * here.
 */
private fun statusColor(status: ConnStatus): Color =
    when (status) {
        ConnStatus.CONNECTED -> Color(0xFF3DDC97)
        ConnStatus.CONNECTING -> Color(0xFFFFB020)
        ConnStatus.ERROR -> Color(0xFFFF6B6B)
        ConnStatus.DISCONNECTED -> Color(0xFF8A9A96)
    }

/**
 * routeLabel returns the same labels the route chips show.
 */
private fun routeLabel(mode: RouteMode): String =
    when (mode) {
        RouteMode.SMART -> "智能"
        RouteMode.GLOBAL -> "全局"
        RouteMode.DIRECT -> "直连"
    }

/**
 * nodeLabel uses the same MANUAL/URLTEST split as the outbound line on the main screen.
 */
private fun nodeLabel(state: UiState): String =
    when (state.nodeMode) {
        NodeSelectMode.URLTEST -> "自动最快"
        NodeSelectMode.MANUAL -> selectedVisibleName(state)
    }

private fun visibleName(node: ProxyNode): String =
    node.displayName.ifBlank { NodeDisplay.regionLabel(node.tag) }

private fun selectedVisibleName(state: UiState): String {
    // A null selectedTag returns "未选择" immediately.
    val selected = state.selectedTag ?: return "未选择"
    // If the selected tag matches no entry in state.nodes, the region label of the stored tag is
    // shown instead of a node name.
    return state.nodes.firstOrNull { it.tag == selected }?.let(::visibleName)
        ?: NodeDisplay.regionLabel(selected)
}
