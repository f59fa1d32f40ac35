/*
 * Tests the per-app proxy screen against three packages installed in the shadow package manager,
 * one flagged as system. Rows are found by their text, and toggles, which carry no text, by
 * vertical nearness to that text. Saving with "仅这些 App" (only these apps) must reach both the
 * stored profile and the tun inbound of the config, while an empty selection is refused and back
 * discards changes.
 */
package lol.siag.link.ui

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import lol.siag.link.testing.AppHarness
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1000dp")
class PerAppScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun installApps() {
        // The shadow only lists what the test installs, so these three apps are the whole list the
        // screen sees.
        val pm = shadowOf(AppHarness.context.packageManager)
        for ((pkg, label, system) in listOf(Triple("com.a.chat", "Chat", false), Triple("com.b.maps", "Maps", false), Triple("android.sys.ui", "System UI", true))) {
            pm.installPackage(PackageInfo().apply {
                packageName = pkg
                applicationInfo = ApplicationInfo().apply {
                    packageName = pkg
                    nonLocalizedLabel = label
                    // Only System UI carries FLAG_SYSTEM, the flag the screen filters by.
                    flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
                }
            })
        }
        // A saved profile lets the app reach its normal home screen with nodes before each test.
        AppHarness.seed()
    }

    /**
     * "分应用代理" (per-app proxy) on the home screen opens the screen.
     */
    private fun openPerApp() = AppHarness.launch().also { compose.onNodeWithText("分应用代理").performClick() }

    /** The check box or switch on the same row as [label]. */
    private fun toggle(label: String) {
        // Takes the vertical centre of the label's bounds, in root coordinates like the toggles'.
        val y = compose.onNodeWithText(label).fetchSemanticsNode().boundsInRoot.center.y
        // The toggleable node whose centre is vertically closest is taken to be the label's row;
        // with two equally close, minBy keeps the first.
        val box = compose.onAllNodes(isToggleable()).fetchSemanticsNodes().minBy { kotlin.math.abs(it.boundsInRoot.center.y - y) }
        // Matching by semantics id clicks exactly the node found, even if other toggles look
        // alike.
        compose.onNode(SemanticsMatcher("row of $label") { it.id == box.id }).performClick()
    }

    @Test
    fun listsInstalledAppsHidesSystemAppsAndFilters() {
        openPerApp()
        compose.onNodeWithText("Chat").assertExists()
        compose.onNodeWithText("Maps").assertExists()
        // System apps are hidden by default.
        compose.onAllNodesWithText("System UI").assertCountEquals(0)
        // The "隐藏系统应用" (hide system apps) switch is turned off, so System UI appears.
        toggle("隐藏系统应用")
        compose.onNodeWithText("System UI").assertExists()
        // "搜索" (search) filters the list: the query "map" keeps Maps and drops Chat.
        compose.onNodeWithText("搜索").performTextInput("map")
        compose.onNodeWithText("Maps").assertExists()
        compose.onAllNodesWithText("Chat").assertCountEquals(0)
    }

    @Test
    fun onlyTheseAppsWithTwoAppsIsSavedToTheProfileAndTheConfig() {
        val scenario = openPerApp()
        compose.onNodeWithText("仅这些 App").performClick()
        toggle("Chat")
        toggle("Maps")
        compose.onNodeWithText("保存").performClick()
        // The save runs in the background; the test waits until the mode and the include_package
        // list have both landed.
        AppHarness.until(compose) { AppHarness.store.load().perAppMode == "allow" && AppHarness.configFile.readText().contains("include_package") }
        assertEquals(setOf("com.a.chat", "com.b.maps"), AppHarness.store.load().perAppPackages.toSet())
        // The first inbound is the tun inbound, which carries the package list.
        val tun = Json.parseToJsonElement(AppHarness.configFile.readText()).jsonObject.getValue("inbounds").jsonArray.first().jsonObject
        assertEquals(setOf("com.a.chat", "com.b.maps"), tun.getValue("include_package").jsonArray.map { it.jsonPrimitive.content }.toSet())
        // A successful save returns to the home screen.
        assertEquals(Screen.HOME, AppHarness.state(scenario).screen)
    }

    @Test
    fun onlyTheseAppsWithNoAppIsRefusedAndBackSavesNothing() {
        val scenario = openPerApp()
        compose.onNodeWithText("仅这些 App").performClick()
        compose.onNodeWithText("保存").performClick()
        // An empty selection in this mode shows the message "select at least one other app" and
        // saves nothing.
        compose.onNodeWithText("「仅这些 App」至少选择一个其他应用").assertExists()
        // The stored mode is still the default "all".
        assertEquals("all", AppHarness.store.load().perAppMode)
        toggle("Chat")
        compose.onNodeWithText("返回").performClick()
        assertEquals(Screen.HOME, AppHarness.state(scenario).screen)
        // Back leaves the toggled Chat unsaved.
        assertEquals(emptyList<String>(), AppHarness.store.load().perAppPackages)
    }
}
