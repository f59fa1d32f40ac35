/*
 * Drives the IP lookup screen end to end through the real activity. openConnected seeds a profile,
 * launches, marks the VPN connected through the shared VpnRuntime, swaps the view model's resolver
 * for a lambda that knows one domain, and navigates there. Lookups run off the main thread, so
 * every step waits on the view model state or on the shown text before asserting. Saved rules are
 * checked in both the profile store and the written config, and the disconnected case shows the
 * screen locked.
 */
package lol.siag.link.ui

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import lol.siag.link.testing.AppHarness
import lol.siag.link.vpn.ConnStatus
import lol.siag.link.vpn.VpnRuntime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1000dp")
class IpLookupScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * VpnRuntime state outlives the test, so it is reset to disconnected, or the next test would
     * start connected.
     */
    @After
    fun disconnect() = VpnRuntime.publish(ConnStatus.DISCONNECTED, "未连接")

    /** The IP screen of a connected app; domains resolve through the test's own answers. */
    private fun openConnected() = AppHarness.seed().let { AppHarness.launch() }.also { scenario ->
        VpnRuntime.publish(ConnStatus.CONNECTED, "已连接")
        // Only cn.example.com resolves; any other host throws a two-line message, of which the
        // screen should show just the first line.
        AppHarness.viewModel(scenario).resolver = { host -> if (host == "cn.example.com") listOf("180.76.3.4") else error("没有这个域名\nstack") }
        // "更多" (more) opens the menu, and "当前出口 IP" opens the lookup screen.
        compose.onNodeWithText("更多").performClick()
        compose.onNodeWithText("当前出口 IP").performClick()
    }

    private fun lookUp(text: String) {
        // Replacement clears the field first, so consecutive lookups never run together.
        compose.onNodeWithText("IP").performTextReplacement(text)
        compose.onNodeWithText("查询").performClick()
    }

    @Test
    fun lookupsGiveTheRegionAndRuleTheCodeComputes() {
        val scenario = openConnected()
        // A lambda rereads the state on every call, since each lookup replaces ipResult.
        val result = { AppHarness.state(scenario).ipResult }
        lookUp("1.0.1.5")
        // Waiting for the new query keeps the check from passing on the previous lookup's result.
        AppHarness.until(compose) { result()?.query == "1.0.1.5" }
        AppHarness.shows(compose, "大陆")
        AppHarness.shows(compose, "ip_cidr 1.0.1.5/32")
        // The outbound choice starts at the result's suggestion: direct for mainland, proxy for
        // foreign.
        assertEquals("direct", AppHarness.state(scenario).ipOutboundChoice)
        lookUp("8.8.8.8")
        AppHarness.until(compose) { result()?.query == "8.8.8.8" }
        AppHarness.shows(compose, "国外")
        assertEquals("proxy", AppHarness.state(scenario).ipOutboundChoice)
        lookUp("cn.example.com")
        AppHarness.until(compose) { result()?.query == "cn.example.com" }
        AppHarness.shows(compose, "domain_suffix cn.example.com")
        // Each resolved address is listed as address · region.
        AppHarness.shows(compose, "180.76.3.4 · 大陆")
        lookUp("missing.example.com")
        // The resolver's exception turns into an error on the result instead of crashing the
        // lookup.
        AppHarness.until(compose) { result()?.error != null }
        AppHarness.shows(compose, "没有这个域名")
        lookUp("not a host!!")
        // Input that is neither IP nor domain is refused with "请输入 IP 或域名" (enter an IP or
        // domain).
        AppHarness.until(compose) { result()?.error == "请输入 IP 或域名" }
    }

    @Test
    fun addedRulesAreSavedReachTheConfigAndCanBeDeleted() {
        val scenario = openConnected()
        lookUp("8.8.8.8")
        AppHarness.until(compose) { AppHarness.state(scenario).ipResult != null }
        // "直连" (direct) overrides the suggested proxy before the rule is added.
        compose.onNodeWithText("直连").performClick()
        compose.onNodeWithText("加入规则").performClick()
        // Adding is confirmed only once both the stored profile and the regenerated config hold
        // the rule.
        AppHarness.until(compose) { AppHarness.store.load().customRules.size == 1 && AppHarness.configFile.readText().contains("8.8.8.8/32") }
        val rule = AppHarness.store.load().customRules.single()
        // The rule records the chosen outbound, not the suggestion, together with the looked-up
        // region.
        assertEquals(listOf("ip_cidr", "8.8.8.8/32", "direct", "国外"), listOf(rule.kind, rule.value, rule.outbound, rule.region))
        AppHarness.shows(compose, "国外 · 直连")
        compose.onNodeWithText("删除").performClick()
        // Deleting must remove the rule from the profile and from the config alike.
        AppHarness.until(compose) { AppHarness.store.load().customRules.isEmpty() && !AppHarness.configFile.readText().contains("8.8.8.8/32") }
    }

    @Test
    fun disabledUntilConnectedAndBackReturnsHome() {
        // No CONNECTED status is published here, so the screen must open locked.
        val scenario = AppHarness.launch()
        compose.onNodeWithText("更多").performClick()
        compose.onNodeWithText("当前出口 IP").performClick()
        compose.onNodeWithText("请先连接。未连接时不能查询，也不能写入规则。").assertExists()
        compose.onNodeWithText("查询").assertIsNotEnabled()
        compose.onNodeWithText("粘贴").assertIsNotEnabled()
        compose.onNodeWithText("返回").performClick()
        // "返回" (back) leads to the home screen.
        assertEquals(Screen.HOME, AppHarness.state(scenario).screen)
    }
}
