/*
 * Renders a screen that takes an IP, shows the lookup result and lets the user save it as a custom
 * rule routed direct or through the proxy, above a list of saved rules with delete buttons. All
 * data comes in through UiState and every change goes out through the callbacks, so the screen
 * keeps no state of its own apart from a coroutine scope for clipboard reads. The text field,
 * paste, lookup, add and delete are all gated on the status being CONNECTED. ResultCard draws one
 * result and RuleRow draws one saved rule.
 */
package lol.siag.link.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import lol.siag.link.core.model.CustomRule
import lol.siag.link.core.net.IpLookupResult
import lol.siag.link.vpn.ConnStatus

/**
 * 查 IP + 加自定义规则。
 *  - 未连接 → 输入框和按钮都禁用
 *  - 查询：只在本机对照 geoip-cn 判断
 */
@Composable
fun IpLookupScreen(
    state: UiState,
    onInput: (String) -> Unit,
    onLookup: () -> Unit,
    onOutbound: (String) -> Unit,
    onAdd: () -> Unit,
    onDelete: (String) -> Unit,
    onBack: () -> Unit,
) {
    // System back goes to the same onBack as the top button.
    BackHandler(onBack = onBack)
    // Any status other than CONNECTED counts as disconnected, so the outbound chips and back are
    // the only controls left enabled.
    val connected = state.status == ConnStatus.CONNECTED
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboard.current

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("返回") }
            Text("查 IP / 加规则", style = MaterialTheme.typography.titleLarge)
        }
        Text(
            if (connected) "只在本机对照 geoip-cn 判断，不会上传查询内容。"
            else "请先连接。未连接时不能查询，也不能写入规则。",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        OutlinedTextField(
            value = state.ipInput,
            onValueChange = onInput,
            modifier = Modifier.fillMaxWidth(),
            enabled = connected,
            label = { Text("IP") },
            singleLine = true,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            OutlinedButton(
                onClick = {
                    scope.launch {
                        // getClipEntry is a suspend call, hence the launch; an empty or absent
                        // clipboard gives null here.
                        val clip = clipboard.getClipEntry()?.clipData?.takeIf { it.itemCount > 0 }
                        // Only the first clip item is read; a missing clip or an item without text
                        // writes an empty string, clearing the field rather than keeping the old
                        // input.
                        onInput(clip?.getItemAt(0)?.text?.toString() ?: "")
                    }
                },
                enabled = connected,
            ) { Text("粘贴") }
            // Blank input keeps lookup disabled, so input of "  " cannot be submitted.
            Button(
                onClick = onLookup,
                enabled = connected && state.ipInput.isNotBlank(),
            ) { Text("查询") }
        }

        // A result with an error still gets the card, which then shows only the error text.
        state.ipResult?.let { ResultCard(it) }

        // 结果无错误且有可加的规则值时才显示分流选择 + 加入
        val res = state.ipResult
        if (res != null && res.error == null && res.ruleValue != null) {
            Text("加入后走", style = MaterialTheme.typography.labelLarge)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Selection compares with the literals "direct" and "proxy"; any other
                // ipOutboundChoice leaves both chips unselected.
                FilterChip(
                    selected = state.ipOutboundChoice == "direct",
                    onClick = { onOutbound("direct") },
                    label = { Text("直连") },
                )
                FilterChip(
                    selected = state.ipOutboundChoice == "proxy",
                    onClick = { onOutbound("proxy") },
                    label = { Text("走代理") },
                )
            }
            // The chosen outbound is not passed here; onAdd takes no arguments.
            Button(onClick = onAdd, modifier = Modifier.fillMaxWidth(), enabled = connected) {
                Text("加入规则")
            }
        }

        Text("已添加 ${state.customRules.size}", style = MaterialTheme.typography.titleSmall)
        // weight(1f) gives the list the remaining height so it scrolls instead of pushing the
        // column past the screen.
        LazyColumn(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Emitted alongside items; with an empty list items adds nothing, so only this
            // placeholder shows.
            if (state.customRules.isEmpty()) item { Text("还没有自定义规则") }
            // Keying by ruleId keeps row identity across deletions; Compose rejects duplicate
            // keys, so ruleIds must be unique within the list.
            items(state.customRules, key = { it.ruleId }) { rule ->
                RuleRow(rule, connected, onDelete)
            }
        }
    }
}

@Composable
private fun ResultCard(r: IpLookupResult) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Text returns Unit, so let yields a non-null value whenever error is set and the run
            // branch runs only when error is null.
            r.error?.let { err -> Text(err, color = MaterialTheme.colorScheme.error) }
                ?: run {
                    Text(r.regionLabel, style = MaterialTheme.typography.titleMedium)
                    Text("${r.ruleKind} ${r.ruleValue}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                    // Each address is a pair of address and via, cut to one line with an ellipsis.
                    r.addresses.forEach { (addr, via) ->
                        Text("$addr · $via", style = MaterialTheme.typography.bodyMedium,
                            maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false)
                    }
                }
        }
    }
}

@Composable
private fun RuleRow(rule: CustomRule, connected: Boolean, onDelete: (String) -> Unit) {
    // Any outbound value other than "proxy" is labelled as direct.
    val outText = if (rule.outbound == "proxy") "走代理" else "直连"
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                // A blank region falls back to the generic label "规则".
                Text("${rule.region.ifBlank { "规则" }} · $outText",
                    style = MaterialTheme.typography.bodyMedium)
                Text(rule.value, style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false)
            }
            // Deletion passes the ruleId back to the caller and is disabled while not connected.
            TextButton(onClick = { onDelete(rule.ruleId) }, enabled = connected) { Text("删除") }
        }
    }
}
