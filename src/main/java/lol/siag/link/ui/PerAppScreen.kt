/*
 * Renders the per-app proxy editor from UiState: mode chips, a system-app switch, a search field,
 * an optional banner, a checkbox list of apps and a save button. Every edit leaves as a callback;
 * the only state the screen keeps itself is the search text. The mode and checked packages come
 * from the drafts state.perAppModeDraft and state.perAppDraft, so toggles and mode taps take
 * effect only through the view model, and onSave sends no data of its own. Both system back and
 * the 返回 button call onBack.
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
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import lol.siag.link.core.model.PerAppMode

/** 分应用代理：三种模式、隐藏系统应用、搜索、勾选应用、保存。 */
@Composable
fun PerAppScreen(
    state: UiState,
    onMode: (PerAppMode) -> Unit,
    onToggle: (String) -> Unit,
    onHideSystem: (Boolean) -> Unit,
    onSave: () -> Unit,
    onBack: () -> Unit,
) {
    // While this screen is composed, system back goes to onBack (home) instead of leaving the
    // single activity that hosts every screen.
    BackHandler(onBack = onBack)
    // rememberSaveable keeps the typed query across recreation; it starts empty.
    var query by rememberSaveable { mutableStateOf("") }

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("返回") }
            Text("分应用代理", style = MaterialTheme.typography.titleLarge)
        }
        // A chip shows selected when the draft equals its mode; a tap sends that mode even if it
        // is already selected.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FilterChip(selected = state.perAppModeDraft == PerAppMode.ALL, onClick = { onMode(PerAppMode.ALL) }, label = { Text("全部 App") })
            FilterChip(selected = state.perAppModeDraft == PerAppMode.DISALLOW, onClick = { onMode(PerAppMode.DISALLOW) }, label = { Text("这些 App 不走") })
            FilterChip(selected = state.perAppModeDraft == PerAppMode.ALLOW, onClick = { onMode(PerAppMode.ALLOW) }, label = { Text("仅这些 App") })
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("隐藏系统应用", modifier = Modifier.weight(1f))
            // The switch shows the stored flag and passes the new value up; the list only changes
            // once the new state comes back.
            Switch(checked = state.hideSystemApps, onCheckedChange = onHideSystem)
        }
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("搜索") },
            singleLine = true,
        )
        state.banner?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelMedium) }
        // ALL ignores the list, so the check boxes only matter for the other two modes.
        LazyColumn(modifier = Modifier.weight(1f)) {
            // The rows are whatever filterApps returns for these four inputs. Lazy list keys must
            // be unique, so each package name may appear only once in that result.
            items(filterApps(state.installedApps, query, state.hideSystemApps, state.perAppDraft), key = { it.packageName }) { app ->
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // The check mark is derived from the draft, not held locally; onToggle sends
                    // just the package name, and the view model decides whether to add or remove
                    // it.
                    Checkbox(checked = app.packageName in state.perAppDraft, onCheckedChange = { onToggle(app.packageName) })
                    Column(Modifier.weight(1f)) {
                        Text(app.label, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text(app.packageName, style = MaterialTheme.typography.labelSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        }
        // Save passes nothing, since the view model already holds both drafts.
        Button(onClick = onSave, modifier = Modifier.fillMaxWidth()) { Text("保存") }
    }
}
