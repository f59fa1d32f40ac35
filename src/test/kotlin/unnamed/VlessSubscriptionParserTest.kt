/*
 * Feeds subscription bodies to `VlessSubscriptionParser.parse`: plain vless lines, the same lines
 * MIME base64-encoded, sing-box JSON with `outbounds`, and JSON with `nodes`. Each parsed node is
 * reduced to one summary string, and the lists are compared. Further tests check the warnings for
 * skipped lines, the exception message for each kind of unusable body, and that the bundled sample
 * assets parse to the expected number of nodes with distinct tags.
 */
package unnamed

import java.io.File
import java.util.Base64
import lol.siag.link.core.model.SubscriptionParseException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class VlessSubscriptionParserTest {
    /**
     * The comment line is skipped without a warning; the trojan line and the `type=ws` node each
     * produce a warning. The IPv6 host is written in brackets.
     */
    private val links = """
        vless://0f6c2a1e-5b7d-4c39-9e84-2d1a7b3c6e50@tokyo-01.example.com:443?security=tls&sni=tokyo-01.example.com&type=tcp#Tokyo%2001
        # a comment line
        vless://7d3e9b24-c1a8-4f06-b5d2-8e4f1a9c0b37@203.0.113.7:8443?security=reality&pbk=Qm9ndXNLZXlGb3JUZXN0c09ubHkxMjM0NTY3ODkwYWI&sid=ab12&fragment=1,3&type=tcp#Tokyo-02
        vless://c4a81f0d-2e6b-4d93-a7f5-61b0e8d2c9a4@[2001:db8::1]:443#auto
        trojan://secret@198.51.100.9:443#other
        vless://9b2f7e61-3d4c-4a85-b1e0-7c6d5f4a3b29@ws.example.org:443?type=ws#ws node
    """.trimIndent()

    /**
     * Joins tag, display name, port, security and fingerprint with "|"; a null field prints as
     * "null".
     */
    private fun summary(body: String) = VlessSubscriptionParser.parse(body).nodes.map { "${it.tag}|${it.displayName}|${it.serverPort}|${it.security}|${it.fingerprint}" }

    @Test
    fun vlessLinesPlainAndBase64() {
        // For example, "Tokyo%2001" decodes to "Tokyo 01" and gives tag "Tokyo" and display
        // "Tokyo1". "Tokyo-02" gives tag "Tokyo-2". The reality node gets fingerprint chrome
        // without an fp parameter. The node named auto comes back tagged auto-2.
        val expected = listOf("Tokyo|Tokyo1|443|tls|null", "Tokyo-2|Tokyo2|8443|reality|chrome", "auto-2|auto|443|null|null")
        assertEquals(expected, summary(links))
        // The MIME encoder wraps its output in lines of 76 characters, so this checks that wrapped
        // base64 decodes to the same nodes.
        assertEquals(expected, summary(Base64.getMimeEncoder().encodeToString(links.toByteArray())))
        val result = VlessSubscriptionParser.parse(links)
        // The server is stored without the brackets used in the link.
        assertEquals("2001:db8::1", result.nodes[2].server)
        assertEquals(listOf("已忽略非 vless 行", "M1 仅支持 VLESS TCP，已跳过 type=ws"), result.warnings)
        // A number joined to the name stays whole; a last digit goes with the separator before it.
        val named = "vless://11111111-2222-3333-4444-555555555555@192.0.2.1:443#"
        assertEquals(listOf("Relay123", "Relay"), VlessSubscriptionParser.parse("${named}Relay123\n${named}Relay%20-5").nodes.map { it.tag })
    }

    @Test
    fun singBoxJsonNodeLists() {
        // The direct outbound is left out. "Singapore 02" splits into tag "Singapore" and display
        // "Singapore2", the reality block sets the security, and the fingerprint comes from
        // `utls`.
        val outbounds = """{"outbounds":[{"type":"direct","tag":"direct"},
            {"type":"vless","tag":"Singapore 02","server":"sg.example.net","server_port":443,"uuid":"5e8a0c3f-1b2d-4e6f-9a7b-3c4d5e6f7a8b",
             "tls":{"enabled":true,"server_name":"sg.example.net","utls":{"fingerprint":"chrome"},"reality":{"public_key":"PBK","short_id":"01"}}}]}"""
        assertEquals(listOf("Singapore|Singapore2|443|reality|chrome"), summary(outbounds))
        // Here `server_port` is a string, reality is disabled so tls is reported, and `nodes` is
        // used while `outbounds` is empty. The node named direct comes back tagged direct-2.
        val nodes = """{"nodes":[{"tag":"Seoul","server":"198.51.100.5","server_port":"8443","uuid":"u-1","tls":{"server_name":"a.example.com"},"reality":{"enabled":false,"public_key":"PBK"}},
            {"tag":"direct","server":"192.0.2.1","server_port":443,"uuid":"u-2"}],"outbounds":[]}"""
        assertEquals(listOf("Seoul|Seoul|8443|tls|null", "direct-2|direct|443|null|null"), summary(nodes))
    }

    @Test
    fun unusableBodiesThrowTheParsersMessage() {
        // Returns the message of the `SubscriptionParseException` that parse must throw for the
        // body.
        fun error(body: String) = assertThrows(SubscriptionParseException::class.java) { VlessSubscriptionParser.parse(body) }.message
        assertEquals("M1 不导入 Clash YAML，请使用 vless:// 订阅", error("mixed-port: 7890\nproxies:\n  - {name: a, type: vless, server: a.example.com}"))
        assertEquals("订阅正文为空", error("  \n "))
        assertEquals("无法识别订阅正文", error("this is not a subscription"))
        // A vless link without uuid@host fails the whole body, even though an http line follows
        // it.
        assertEquals("vless 链接缺少 uuid@host", error("vless://no-host-here\nhttp://example.com/"))
        assertEquals("订阅 JSON 缺少 nodes 或 outbounds", error("""{"log":{}}"""))
        assertEquals("订阅里没有 VLESS 节点", error("""{"outbounds":[{"type":"direct","tag":"direct"}]}"""))
    }

    @Test
    fun sampleAssetsParse() {
        // The paths are relative to the working directory, which must be the module root. Each
        // sample must give exactly its node count, as many distinct tags as nodes, and no
        // warnings.
        for ((file, count) in listOf("sample_subscription_body.txt" to 5, "sample_many_nodes.txt" to 40)) {
            val result = VlessSubscriptionParser.parse(File("src/main/assets/$file").readText())
            assertEquals(file, count, result.nodes.size)
            assertEquals(file, count, result.nodes.map { it.tag }.toSet().size)
            assertEquals(file, emptyList<String>(), result.warnings)
        }
    }
}
