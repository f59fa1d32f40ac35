/*
 * Exercises the main screen under Robolectric: the start-up header, the mode chips and node
 * choice, the diagnostics dialog, deep links and the environment warnings line. The mode chips and
 * node choice are checked both in the stored profile and in the rendered config file. The helpers
 * parse configFile afresh on each call, so every until condition sees the latest write. They read
 * route.final and the default of the outbound tagged proxy.
 */
package lol.siag.link

import android.provider.Settings
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import lol.siag.link.core.profile.StoredProfile
import lol.siag.link.core.profile.copy
import lol.siag.link.testing.AppHarness
import lol.siag.link.testing.AppHarness.configFile
import lol.siag.link.testing.AppHarness.store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1000dp")
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun until(condition: () -> Boolean) = AppHarness.until(compose, condition)
    private fun config() = Json.parseToJsonElement(configFile.readText()).jsonObject
    private fun finalOutbound() = config().getValue("route").jsonObject.getValue("final").jsonPrimitive.content
    /**
     * first throws when no outbound is tagged proxy.
     */
    private fun proxyDefault() = config().getValue("outbounds").jsonArray.map { it.jsonObject }
        .first { it["tag"]?.jsonPrimitive?.content == "proxy" }.getValue("default").jsonPrimitive.content

    @Test
    fun startShowsTitleVersionStatusAndLibboxLine() {
        AppHarness.launch()
        compose.onNodeWithText("SiagLink").assertExists()
        compose.onNodeWithText("  v${BuildConfig.VERSION_NAME}").assertExists()
        compose.onNodeWithText("未连接").assertExists()
        compose.onNodeWithText("libbox 1.14.4 已接入").assertExists()
    }

    @Test
    fun modeChipsAndNodeChoiceReachTheProfileAndTheConfig() {
        AppHarness.seed()
        AppHarness.launch()
        compose.onNodeWithText("全局").performClick()
        // configFile.isFile comes first so the && skips parsing until the file exists. Both 全局 and
        // 智能 end at final proxy, while 直连 ends at direct.
        until { store.load().routeMode == "global" && configFile.isFile && finalOutbound() == "proxy" }
        compose.onNodeWithText("直连").performClick()
        until { store.load().routeMode == "direct" && finalOutbound() == "direct" }
        compose.onNodeWithText("智能").performClick()
        until { store.load().routeMode == "smart" && finalOutbound() == "proxy" }

        compose.onNodeWithText("自动最快").performClick()
        // Node-select mode urltest renders the proxy outbound's default as auto, and manual
        // renders it as manual.
        until { store.load().nodeSelectMode == "urltest" && proxyDefault() == "auto" }
        compose.onNodeWithText("固定节点").performClick()
        until { store.load().nodeSelectMode == "manual" && proxyDefault() == "manual" }

        // The count in this label must match the number of nodes in the seeded profile.
        compose.onNodeWithText("展开节点（5）").performClick()
        val radios = compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.RadioButton))
        radios[2].performClick()
        // The expected tag comes from parsing the stored body, so the third radio button must
        // follow parseNodes order.
        val third = AppHarness.store.load().let { lol.siag.link.ui.SiagViewModel.parseNodes(it.subscriptionBody)[2].tag }
        until { store.load().selectedNodeTag == third }
    }

    @Test
    fun diagnosticsDialogShowsRulesetRouteModeAndNode() {
        AppHarness.seed(StoredProfile().copy(routeMode = "global"))
        val scenario = AppHarness.launch()
        // The dialog is later checked for this exact note text, so the note must be settled before
        // the dialog opens.
        until { AppHarness.state(scenario).rulesetNote.contains("已就绪") }
        compose.onNodeWithText("更多").performClick()
        compose.onNodeWithText("诊断与规则集").performClick()
        compose.onNodeWithText("模式 全局 · 节点 Tokyo1").assertExists()
        compose.onNodeWithText(AppHarness.state(scenario).rulesetNote).assertExists()
    }

    @Test
    fun deepLinksDoWhatHandleDeepLinkSays() {
        AppHarness.seed(StoredProfile().copy(routeMode = "global"))
        val controller = AppHarness.build()
        // Waits for the first config write before the new intents are sent.
        until { configFile.isFile }
        // The mode link switches to 智能 whatever name it carries.
        controller.newIntent(AppHarness.link("siaglink://mode?name=direct"))
        until { store.load().routeMode == "smart" }

        // The connect link is expected to show only this prompt text.
        controller.newIntent(AppHarness.link("siaglink://connect"))
        compose.onNodeWithText("请点连接。深链不会在未授权时自行建立 VPN").assertExists()
        AppHarness.launch("siaglink://nowhere")
        compose.onNodeWithText("链接无效或已损坏").assertExists()
    }

    @Test
    fun warningsLineShowsWhatRefreshEnvironmentFinds() {
        val scenario = AppHarness.launch()
        assertEquals(emptyList<String>(), AppHarness.state(scenario).warnings)
        // Setting private_dns_mode to hostname and recreating the activity makes the environment
        // be read again. Exactly one warning must follow.
        Settings.Global.putString(AppHarness.context.contentResolver, "private_dns_mode", "hostname")
        scenario.recreate()
        compose.onNodeWithText("私人 DNS 指定提供商可能影响连接，请改自动或关闭后再试").assertExists()
        assertTrue(AppHarness.state(scenario).warnings.size == 1)
    }
}
