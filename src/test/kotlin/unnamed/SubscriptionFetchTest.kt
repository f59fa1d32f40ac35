/*
 * Fetches subscriptions from a local HTTPS server with fixed answers and runs them through
 * ProxyHelper.evaluateFetch. The tests check the body, the usage header, the error messages and
 * the Clash conversion. fetchAndEvaluate copies the SubscriptionFetcher response into a
 * ProfileRequest and returns the evaluation paired with the usage header. Bodies that come through
 * are then parsed with VlessSubscriptionParser to check the nodes.
 */
package unnamed

import lol.siag.link.data.SubscriptionClient
import lol.siag.link.testing.Answer
import lol.siag.link.testing.LocalHttps
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class SubscriptionFetchTest {
    private val vless = "vless://0f6c2a1e-5b7d-4c39-9e84-2d1a7b3c6e50@tokyo-01.example.com:443?security=tls&sni=tokyo-01.example.com&type=tcp#Tokyo%2001"
    private val usage = "upload=1024; download=2048; total=1073741824; expire=1767225600"
    /**
     * A Clash list with one VLESS REALITY proxy and one trojan proxy; only the first becomes a
     * link.
     */
    private val clash = """
        proxies:
          - name: "Osaka 02"
            type: vless
            server: 203.0.113.7
            port: 8443
            uuid: 7d3e9b24-c1a8-4f06-b5d2-8e4f1a9c0b37
            network: tcp
            servername: osaka.example.com
            client-fingerprint: chrome
            reality-opts:
              public-key: Qm9ndXNLZXlGb3JUZXN0cw
              short-id: ab12
          - name: HK
            type: trojan
            server: hk.example.com
            port: 443
    """.trimIndent()
    /**
     * Each path maps to a fixed status, headers and body; the server starts with each test
     * instance and is stopped after each test.
     */
    private val server = LocalHttps.start(
        mapOf(
            "/sub" to Answer(200, mapOf("subscription-userinfo" to usage, "Content-Type" to "text/plain"), vless),
            "/expired" to Answer(401, body = "unauthorized"),
            "/denied" to Answer(403),
            "/junk" to Answer(200, body = "<html>hello</html>"),
            "/clash" to Answer(200, body = clash),
        ),
    )

    @After
    fun stop() = server.stop()

    // The same calls, in the same order, as SiagViewModel.refreshSubscription.
    private fun fetchAndEvaluate(path: String): Pair<ParseResult, String?> {
        val response = SubscriptionFetcher.fetch(server.url(path), true)
        val request = ProfileRequest(
            "", response.statusCode, response.contentType, response.etag,
            response.userInfoHeader, true, response.body, response.finalUrl, response.receivedAt,
        )
        return ProxyHelper.evaluateFetch(request) to response.userInfoHeader
    }

    @Test
    fun vlessBodyAndUsageHeaderComeThrough() {
        val (result, header) = fetchAndEvaluate("/sub")
        // A plain VLESS body comes back unchanged.
        assertEquals(vless, result.body)
        assertEquals(usage, header)
        assertEquals(listOf("tokyo-01.example.com"), VlessSubscriptionParser.parse(result.body).nodes.map { it.server })
    }

    @Test
    fun errorAnswersAndUnreadableBodiesGiveTheCodesMessages() {
        // 401 and 403 answers get different messages.
        assertEquals("登录已失效，请重新登录", fetchAndEvaluate("/expired").first.message)
        assertEquals("订阅鉴权失败，请检查链接或令牌后重试", fetchAndEvaluate("/denied").first.message)
        val junk = fetchAndEvaluate("/junk").first
        // An HTML body yields no body, only the format message.
        assertNull(junk.body)
        assertEquals("订阅格式不符，未应用新列表", junk.message)
        // The one-string fetch keeps refusing error answers.
        assertEquals("订阅 HTTP 403", assertThrows(IllegalStateException::class.java) { SubscriptionClient.fetch(server.url("/denied")) }.message)
    }

    @Test
    fun clashProxyListBecomesVlessLinks() {
        val result = fetchAndEvaluate("/clash").first
        // The node name is form-encoded in the fragment, so its space becomes a plus.
        assertEquals(
            "vless://7d3e9b24-c1a8-4f06-b5d2-8e4f1a9c0b37@203.0.113.7:8443?encryption=none&type=tcp&security=reality" +
                "&pbk=Qm9ndXNLZXlGb3JUZXN0cw&sid=ab12&sni=osaka.example.com&fp=chrome#Osaka+02",
            result.body,
        )
        // The skipped trojan entry leaves this warning.
        assertEquals("支持部分 Clash 配置，不支持的项将跳过", result.warning)
        val node = VlessSubscriptionParser.parse(result.body).nodes.single()
        // The parsed display name is expected as Osaka2, while server, port, security and
        // fingerprint match the Clash entry.
        assertEquals(listOf("Osaka2", "203.0.113.7", "8443", "reality", "chrome"), listOf(node.displayName, node.server, "${node.serverPort}", node.security, node.fingerprint))
    }
}
