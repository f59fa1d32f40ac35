/*
 * Hosts the whole UI in one activity. It collects the view model's UI state and renders the screen
 * that state.screen names, passing each screen's callbacks straight to view-model methods. The
 * per-app and IP lookup screens return home through showScreen(HOME). Deep links reach the view
 * model as the intent's data string, both on creation and for later intents, and every resume asks
 * it to refresh the environment. Connecting checks VPN consent first.
 */
package lol.siag.link

import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import lol.siag.link.ui.HomeScreen
import lol.siag.link.ui.IpLookupScreen
import lol.siag.link.ui.PerAppScreen
import lol.siag.link.ui.Screen
import lol.siag.link.ui.SiagTheme
import lol.siag.link.ui.SiagViewModel
import lol.siag.link.vpn.SiagVpnService

/** The one screen host: shows the screen the state names and hands every action to the view model. */
class MainActivity : ComponentActivity() {
    /**
     * The viewModels() delegate scopes the view model to this activity, so its state, the current
     * screen included, outlives recreation on configuration changes.
     */
    val viewModel: SiagViewModel by viewModels()

    // The system's VPN consent; without it the service is not started.
    private val vpnConsent = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) SiagVpnService.start(this) else viewModel.onVpnConsentRefused()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            SiagTheme {
                // Each new UI state recomposes this block; switching screens is only a new
                // state.screen value, with no navigation stack.
                val state by viewModel.uiStateFlow.collectAsState()
                val home = { viewModel.showScreen(Screen.HOME) }
                when (state.screen) {
                    Screen.HOME -> HomeScreen(
                        state = state,
                        onConnect = ::connect,
                        onDisconnect = viewModel::onDisconnect,
                        onRouteMode = viewModel::onRouteMode,
                        onNodeMode = viewModel::onNodeMode,
                        onSelectNode = viewModel::onSelectNode,
                        onUrlChange = viewModel::setSubscriptionUrl,
                        onUpdate = viewModel::onUpdate,
                        onFixture = viewModel::onFixture,
                        onProbe = viewModel::startProbe,
                        onPerApp = viewModel::onPerApp,
                        onIpLookup = viewModel::onIpLookup,
                    )
                    Screen.PER_APP -> PerAppScreen(
                        state = state,
                        onMode = viewModel::onPerAppMode,
                        onToggle = viewModel::onTogglePerApp,
                        onHideSystem = viewModel::onHideSystemApps,
                        onSave = viewModel::onSavePerApp,
                        onBack = home,
                    )
                    Screen.IP_LOOKUP -> IpLookupScreen(
                        state = state,
                        onInput = viewModel::onIpInput,
                        onLookup = viewModel::onLookupIp,
                        onOutbound = viewModel::onIpOutbound,
                        onAdd = viewModel::onAddRule,
                        onDelete = viewModel::onDeleteRule,
                        onBack = home,
                    )
                }
            }
        }
        // Runs after setContent has been set up; an intent with no data string hands nothing to
        // the view model.
        intent?.dataString?.let(viewModel::handleDeepLink)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The link is read from the parameter, since super.onNewIntent does not replace the
        // activity's stored intent.
        intent.dataString?.let(viewModel::handleDeepLink)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, including right after onCreate.
        viewModel.refreshEnvironment()
    }

    /** Asks for the VPN consent when the system wants it, then starts the service. */
    fun connect() {
        val consent = VpnService.prepare(this)
        // prepare returns null when this app already holds VPN consent; otherwise its intent opens
        // the system dialog, whose result reaches the vpnConsent callback.
        if (consent == null) SiagVpnService.start(this) else vpnConsent.launch(consent)
    }
}
