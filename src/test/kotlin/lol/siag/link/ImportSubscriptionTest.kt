/*
 * Drives the subscription screen under Robolectric against a local HTTPS server. The server serves
 * the same nodes as plain links, base64, sing-box JSON and Clash YAML, and also gives 401, 403 and
 * HTML answers. One test checks that each body format yields its node names, the usage header and
 * the fingerprint. One checks that every rejected URL shows its banner while the two earlier nodes
 * stay. One covers the redacted sample and the import deep link. Every wait polls app state
 * through until instead of sleeping.
 */
package lol.siag.link

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import java.util.Base64
import lol.siag.link.core.subscribe.SubscriptionUserInfo
import lol.siag.link.testing.Answer
import lol.siag.link.testing.AppHarness
import lol.siag.link.testing.LocalHttps
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1000dp")
class ImportSubscriptionTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The fragment #Tokyo%2001 decodes to "Tokyo 01", which the assertions expect as tag "Tokyo"
     * and display name "Tokyo1".
     */
    private val links = "vless://11111111-2222-3333-4444-555555555555@192.0.2.10:443?security=tls&sni=a.example#Tokyo%2001\n" +
        "vless://66666666-7777-8888-9999-000000000000@192.0.2.11:443?security=tls&sni=b.example#Osaka%2002\n"
    private val singBox = """{"outbounds":[{"type":"vless","tag":"Seoul 01","server":"192.0.2.12","server_port":443,"uuid":"11111111-2222-3333-4444-555555555555"}]}"""
    private val clash = "proxies:\n  - name: \"Paris 01\"\n    type: vless\n    server: 192.0.2.13\n    port: 443\n    uuid: 66666666-7777-8888-9999-000000000000\n"
    /**
     * Only /plain sends the subscription-userinfo header. The first test expects its upload,
     * download, total and expire values back, in that order, in SubscriptionUserInfo.
     */
    private val server = LocalHttps.start(
        mapOf(
            "/plain" to Answer(200, mapOf("subscription-userinfo" to "upload=1; download=2; total=30; expire=1767225600"), links),
            "/base64" to Answer(200, body = Base64.getEncoder().encodeToString(links.toByteArray())),
            "/singbox" to Answer(200, body = singBox),
            "/clash" to Answer(200, body = clash),
            "/401" to Answer(401),
            "/403" to Answer(403),
            "/html" to Answer(200, body = "<html>not a subscription</html>"),
        ),
    )

    @After
    fun stop() = server.stop()

    private fun until(condition: () -> Boolean) = AppHarness.until(compose, condition)

    /**
     * Replaces the URL field text instead of appending to it, so an earlier address cannot prefix
     * the new one, then presses 更新.
     */
    private fun update(url: String) {
        compose.onNodeWithText("订阅 URL").performTextReplacement(url)
        compose.onNodeWithText("更新").performClick()
    }

    @Test
    fun eachBodyTheCodeConvertsGivesItsNodes() {
        val scenario = AppHarness.launch()
        val shown = { AppHarness.state(scenario).nodes.map { it.displayName } }
        update(server.url("/plain"))
        until { shown() == listOf("Tokyo1", "Osaka2") }
        val state = AppHarness.state(scenario)
        assertEquals("Tokyo", state.selectedTag)
        assertEquals(SubscriptionUserInfo(1L, 2L, 30L, 1767225600L), state.subscriptionUsage)
        compose.onNodeWithText("指纹 ${state.fingerprint}").assertExists()
        // The test expects the fingerprint to begin with the loopback address followed by an
        // ellipsis.
        assertEquals(true, state.fingerprint.startsWith("127.0.0.1…"))

        update(server.url("/base64"))
        // The base64 body decodes to the same two links, so the node list alone cannot show that
        // the update ran; the stored URL must also end with /base64.
        until { AppHarness.store.load().subscriptionUrl.endsWith("/base64") && shown() == listOf("Tokyo1", "Osaka2") }
        update(server.url("/singbox"))
        until { shown() == listOf("Seoul1") }
        update(server.url("/clash"))
        until { shown() == listOf("Paris1") }
    }

    @Test
    fun errorsTheCodeChecksKeepTheOldNodes() {
        val scenario = AppHarness.launch()
        update(server.url("/plain"))
        until { AppHarness.state(scenario).nodes.size == 2 }
        // Each pair is a URL and the banner it must produce. The first two URLs are not served by
        // the local server.
        val cases = listOf(
            "" to "订阅必须是 HTTPS",
            "http://192.0.2.1/sub" to "不支持明文链接，请改用 HTTPS 后重试",
            server.url("/401") to "登录已失效，请重新登录",
            server.url("/403") to "订阅鉴权失败，请检查链接或令牌后重试",
            server.url("/html") to "订阅格式不符，未应用新列表",
        )
        for ((url, message) in cases) {
            // A success in between resets the failure streak, so each error shows its own text.
            update(server.url("/plain"))
            // Waits until the previous banner is gone and nothing is busy, so the next banner
            // check cannot match text left over from the earlier case.
            until { AppHarness.state(scenario).banner == null && !AppHarness.state(scenario).busy }
            update(url)
            until { AppHarness.state(scenario).banner == message }
            // A failed update must leave the two nodes from /plain in place.
            assertEquals(2, AppHarness.state(scenario).nodes.size)
        }
    }

    @Test
    fun redactedSampleAndImportLinkList() {
        val scenario = AppHarness.launch()
        compose.onNodeWithText("更多").performClick()
        compose.onNodeWithText("加载脱敏样例").performClick()
        until { AppHarness.state(scenario).nodes.size == 5 }
        AppHarness.shows(compose, "本地脱敏样例，不是线上订阅")
        scenario.close()

        // The address is URL-encoded so that its own colon and slashes stay inside the url
        // parameter.
        val linked = AppHarness.launch("siaglink://import?url=" + java.net.URLEncoder.encode(server.url("/plain"), "UTF-8"))
        // The link only fills in the address; the subscription is fetched once the user presses 更新.
        until { AppHarness.state(linked).urlDraft == server.url("/plain") }
        compose.onNodeWithText("已填入订阅链接，请确认来源后点更新").assertExists()
        compose.onNodeWithText("更新").performClick()
        until { AppHarness.state(linked).nodes.map { it.tag } == listOf("Tokyo", "Osaka") }
        // An import link with no url parameter must show the invalid-link text.
        AppHarness.launch("siaglink://import")
        compose.onNodeWithText("链接无效或已损坏").assertExists()
    }
}
