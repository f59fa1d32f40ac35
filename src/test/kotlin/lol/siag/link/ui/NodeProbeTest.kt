/*
 * Runs the app against two nodes on loopback: Tokyo on a port with a listening socket, Osaka on a
 * port that was opened and released again. The probe test records every emitted probing flag
 * through an unconfined collector and then checks the shown delay and timeout texts. The
 * fixed-node test launches twice, once with a reachable selection kept and once with an
 * unreachable one detoured to Tokyo in the store, the view model state and the config's manual
 * selector.
 */
package lol.siag.link.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.net.ServerSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import lol.siag.link.core.profile.StoredProfile
import lol.siag.link.core.profile.copy
import lol.siag.link.testing.AppHarness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1000dp")
class NodeProbeTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The kernel completes TCP handshakes into the backlog of 50 without accept being called, so
     * Tokyo answers every probe.
     */
    private val open = ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress())
    /**
     * The socket is closed right after binding, so connects to this port are refused while no
     * other process takes it.
     */
    private val closedPort = ServerSocket(0).use { it.localPort }

    @After
    fun close() = open.close()

    /**
     * Both nodes share one UUID and use TLS; only the port and name differ.
     */
    private fun node(name: String, port: Int) = "vless://11111111-2222-3333-4444-555555555555@127.0.0.1:$port?security=tls#$name"

    /** Tokyo answers on a local port; Osaka's port is closed. */
    private fun start(nodeMode: String, selected: String) = AppHarness.store.save(
        StoredProfile().copy(subscriptionBody = node("Tokyo", open.localPort) + "\n" + node("Osaka", closedPort), nodeSelectMode = nodeMode, selectedNodeTag = selected),
    ).let { AppHarness.launch() }

    @Test
    fun probeShowsEachDelayAndTheTimeouts() {
        val scenario = start("urltest", "Tokyo")
        val flags = mutableListOf<Boolean>()
        // Unconfined runs the collector in the emitting thread, so a brief probing = true is
        // recorded even if it is over before the test looks.
        val watch = CoroutineScope(Dispatchers.Unconfined)
        watch.launch { AppHarness.viewModel(scenario).uiStateFlow.collect { flags += it.probing } }
        // Launching already runs a probe; waiting for it to end keeps the click below from landing
        // mid-probe.
        AppHarness.until(compose) { AppHarness.state(scenario).nodes.size == 2 && !AppHarness.state(scenario).probing }
        AppHarness.shows(compose, "展开节点（2）")
        compose.onNodeWithText("展开节点（2）").performClick()
        compose.onNodeWithText("测 TCP 延迟").performClick()
        // A key for Osaka appears even on timeout; its value is null, while Tokyo's holds
        // milliseconds.
        AppHarness.until(compose) { !AppHarness.state(scenario).probing && "Osaka" in AppHarness.state(scenario).delaysMs }
        watch.cancel()
        assertTrue(flags.contains(true))
        val delay = AppHarness.state(scenario).delaysMs.getValue("Tokyo")!!
        AppHarness.shows(compose, "TCP $delay ms")
        AppHarness.shows(compose, "TCP 超时")
    }

    @Test
    fun fixedNodeModeRoutesAroundAnUnreachableSelection() {
        // 固定节点 keeps a selected node that answers.
        val kept = start("manual", "Tokyo")
        // Osaka's entry means the start-up probe is done, and the reachable selection has caused
        // no detour (empty routedNodeTag).
        AppHarness.until(compose) { "Osaka" in AppHarness.state(kept).delaysMs }
        assertEquals("", AppHarness.store.load().routedNodeTag)
        // A selected node that does not answer is routed around to the fastest one that does.
        val moved = start("manual", "Osaka")
        AppHarness.until(compose) { AppHarness.store.load().routedNodeTag == "Tokyo" }
        assertEquals("unreachable", AppHarness.store.load().autoSwitchReason)
        // The user's selection stays Osaka; only the routed tag changes.
        assertEquals("Osaka", AppHarness.store.load().selectedNodeTag)
        // The store and the view model state are updated separately, so the state is awaited on
        // its own.
        AppHarness.until(compose) { AppHarness.state(moved).routedNodeTag == "Tokyo" }
        // The config routes through it.
        assertTrue(AppHarness.configFile.readText().replace(" ", "").contains("\"tag\":\"manual\",\"outbounds\":[\"Tokyo\",\"Osaka\"],\"default\":\"Tokyo\""))
    }
}
