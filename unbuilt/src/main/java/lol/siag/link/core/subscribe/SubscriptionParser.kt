package lol.siag.link.core.subscribe

import java.net.URLDecoder
import java.util.Base64
import java.util.Locale

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import lol.siag.link.core.model.ParseResult
import lol.siag.link.core.model.ProxyNode
import lol.siag.link.core.model.SubscriptionParseException

/** M1 订阅解析：vless:// 行、nodes JSON、sing-box outbounds 子集（不导入 Clash YAML）。 */
object SubscriptionParser {
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Query keys removed in parseVless before any parameter is read; isDroppedQueryKey also drops
     * other keys containing fragment.
     */
    private val droppedQueryKeys = setOf(
        "fragment", "fragments", "record_fragment", "tls_fragment", "fragment_fallback_delay", "extra", "", "multiplex",
    )

    /**
     * Tags finish will not hand out: a label equal to one of these gets a numeric suffix, so a
     * node labelled direct becomes direct-2.
     */
    private val reservedTags = setOf(
        "auto", "manual", "proxy", "direct", "block", "dns-out", "", "dns-direct", "dns-proxy",
        "ruleset-direct", "geosite-cn", "",
        "geosite-private", "geosite-geolocation-not-cn",
    )

    fun parse(body: String): ParseResult {
        val trimmed = body.trim()
        if (trimmed.isEmpty()) {
            throw SubscriptionParseException("订阅正文为空")
        }
        // The Clash check runs before Base64 decoding, so plain YAML gets its own message instead
        // of the undecodable-body error; a Base64 body is not checked for YAML.
        if (looksLikeClash(trimmed)) {
            throw SubscriptionParseException("M1 不导入 Clash YAML，请使用 vless:// 订阅")
        }
        val decoded = if (!trimmed.startsWith("{") && !trimmed.contains("vless://")) {
            decodeBase64Subscription(trimmed)
        } else {
            trimmed
        }

        // A decoded body may be JSON too, so the brace test runs on the decoded text.
        if (decoded.trimStart().startsWith("{")) {
            return parseJson(decoded)
        }
        return parseLines(decoded)
    }

    private fun looksLikeClash(text: String): Boolean {
        if (text.startsWith("{") || text.contains("vless://")) return false
        // Only the first 40 lines are inspected, so a Clash key that first appears later is not
        // detected.
        val head = text.lineSequence().take(40).joinToString("\n")
        return head.contains("\nproxies:") ||
            head.startsWith("proxies:") ||
            head.contains("\nproxy-groups:") ||
            head.startsWith("mixed-port:")
    }

    private fun decodeBase64Subscription(text: String): String {
        val compact = text.replace(Regex(""), "")
        val decoded = try {
            // The MIME decoder skips line breaks and other characters outside the Base64 alphabet,
            // so wrapped bodies still decode.
            Base64.getMimeDecoder().decode(compact).toString(Charsets.UTF_8)
        } catch (_: IllegalArgumentException) {
            throw SubscriptionParseException("无法识别订阅正文")
        }
        val body = decoded.trim()
        if (body.contains("vless://") || body.startsWith("{")) return body
        throw SubscriptionParseException("无法识别订阅正文")
    }

    private fun parseJson(text: String): ParseResult {
        val root = try {
            json.parseToJsonElement(text).jsonObject
        } catch (_: Exception) {
            throw SubscriptionParseException("订阅 JSON 无法解析")
        }

        // nodes wins when both keys exist. Every nodes entry needs tag, server, server_port and
        // uuid or the whole parse fails, while outbounds entries that are not vless or have no tag
        // are skipped.
        val nodes = when {
            root["nodes"] != null -> root["nodes"]!!.jsonArray.map { nodeFromFixture(it.jsonObject) }
            root["outbounds"] != null -> root["outbounds"]!!.jsonArray
                .mapNotNull { nodeFromSingBoxOutbound(it.jsonObject) }
            else -> throw SubscriptionParseException("订阅 JSON 缺少 nodes 或 outbounds")
        }

        // An outbounds list holding only other outbound types ends here.
        if (nodes.isEmpty()) {
            throw SubscriptionParseException("订阅里没有 VLESS 节点")
        }
        return finish(nodes, emptyList())
    }

    private fun nodeFromFixture(o: JsonObject): ProxyNode {
        val tls = o.objOrNull("tls")
        // reality may sit at the top level of the entry or inside tls; the top-level one is
        // preferred.
        val reality = o.objOrNull("reality") ?: tls?.objOrNull("reality")
        val utls = tls?.objOrNull("utls")
        return ProxyNode(
            tag = o.str("tag"),
            server = o.str("server"),
            serverPort = o.intOf("server_port"),
            uuid = o.str("uuid"),
            flow = o.strOrNull("flow"),
            serverName = tls?.strOrNull("server_name"),
            fingerprint = utls?.strOrNull("fingerprint"),
            realityPublicKey = reality?.strOrNull("public_key"),
            realityShortId = reality?.strOrNull("short_id"),
            security = when {
                // Example: tls plus a reality object with enabled false gives tls; the same
                // reality without enabled gives reality, since its presence alone selects it.
                reality?.get("enabled")?.jsonPrimitive?.content == "false" -> "tls"
                reality != null -> "reality"
                tls != null -> "tls"
                else -> null
            },
        )
    }

    private fun nodeFromSingBoxOutbound(o: JsonObject): ProxyNode? {
        if (o.strOrNull("type") != "vless") return null
        val tag = o.strOrNull("tag") ?: return null
        val tls = o.objOrNull("tls")
        // Unlike nodeFromFixture, reality is looked up only under tls and its enabled flag is not
        // read.
        val reality = tls?.objOrNull("reality")
        val utls = tls?.objOrNull("utls")
        return ProxyNode(
            tag = tag,
            server = o.str("server"),
            serverPort = o.intOf("server_port"),
            uuid = o.str("uuid"),
            flow = o.strOrNull("flow"),
            serverName = tls?.strOrNull("server_name"),
            fingerprint = utls?.strOrNull("fingerprint"),
            realityPublicKey = reality?.strOrNull("public_key"),
            realityShortId = reality?.strOrNull("short_id"),
            security = when {
                reality != null -> "reality"
                tls != null -> "tls"
                else -> null
            },
        )
    }

    private fun parseLines(text: String): ParseResult {
        val warnings = mutableListOf<String>()
        val nodes = mutableListOf<ProxyNode>()
        for (rawLine in text.lineSequence()) {
            val line = rawLine.trim().trimEnd()
            // Blank lines and lines starting with # or // are skipped without a warning.
            if (line.isEmpty() || line.startsWith("#") || line.startsWith("//")) continue
            when {
                line.startsWith("vless://") -> {
                    try {
                        // A bad vless line does not stop the parse; its message becomes a warning
                        // and later lines are still read.
                        nodes += parseVless(line)
                    } catch (e: SubscriptionParseException) {
                        warnings += e.message ?: ""
                    }
                }
                else -> warnings += ""
            }
        }
        if (nodes.isEmpty()) {
            // With no usable line, the first warning is raised so the caller sees a reason, e.g.
            // the type=ws skip message when every line used ws.
            throw SubscriptionParseException(warnings.firstOrNull() ?: "订阅里没有 VLESS 节点")
        }
        return finish(nodes, warnings)
    }

    fun parseVless(line: String): ProxyNode {
        val raw = line.trim()
        if (!raw.startsWith("vless://")) throw SubscriptionParseException("")
        val noScheme = raw.removePrefix("vless://")
        // The tag starts after the last #, so an earlier # stays in the address and query part.
        val hash = noScheme.lastIndexOf('#')
        val tag = if (hash >= 0) urlDecode(noScheme.substring(hash + 1)).trim() else ""
        val main = if (hash >= 0) noScheme.substring(0, hash) else noScheme
        val q = main.indexOf('?')
        val authority = if (q >= 0) main.substring(0, q) else main
        val query = if (q >= 0) main.substring(q + 1) else ""
        val at = authority.lastIndexOf('@')
        // The last @ splits, so the user part may itself contain @; at <= 0 rejects an empty uuid
        // and an @ at the end rejects an empty host.
        if (at <= 0 || at == authority.lastIndex) throw SubscriptionParseException("")
        val uuid = urlDecode(authority.substring(0, at))
        val (host, port) = splitHostPort(authority.substring(at + 1))

        val params = parseQuery(query).filterKeys { key -> !isDroppedQueryKey(key) }
        // A missing or blank type counts as tcp; any other value rejects the whole line.
        val type = params["type"]?.ifBlank { null } ?: "tcp"
        if (type != "tcp") {
            throw SubscriptionParseException("M1 仅支持 VLESS TCP，已跳过 type=$type")
        }

        val security = params["security"] ?: ""
        val pbk = params[""]?.ifBlank { null }
        val sid = params[""]?.ifBlank { null }
        val sni = params[""]?.ifBlank { null }
        val fp = params[""]?.ifBlank { null }
        val flow = params["flow"]?.ifBlank { null }

        if (security == "reality" && pbk == null) throw SubscriptionParseException("")
        if (port !in 1..65535) throw SubscriptionParseException("")

        val resolvedSecurity = when {
            // A public key alone selects reality, even without security=reality.
            security == "reality" || pbk != null -> "reality"
            security == "tls" -> "tls"
            else -> null
        }
        // Reality nodes without an explicit fingerprint get chrome; tls and plain nodes keep null.
        val fingerprint = fp ?: if (resolvedSecurity == "reality") "chrome" else null

        return ProxyNode(
            tag = tag.ifBlank { "node-$host-$port" },
            server = host,
            serverPort = port,
            uuid = uuid,
            flow = flow,
            serverName = sni,
            fingerprint = fingerprint,
            realityPublicKey = pbk,
            realityShortId = sid,
            security = resolvedSecurity,
        )
    }

    /** Labels each node and makes its tag unique, avoiding reserved tags by appending -2, -3, ... */
    private fun finish(nodes: List<ProxyNode>, warnings: List<String>): ParseResult {
        val used = mutableSetOf<String>()
        val unique = nodes.map { node ->
            val label = NodeDisplay.regionLabel(node.tag.ifBlank { "node-${node.server}-${node.serverPort}" })
            var tag = label
            if (tag in reservedTags || tag in used) {
                var i = 2
                // The suffix starts at 2 and grows until free: three nodes labelled X become X,
                // X-2 and X-3.
                while (tag in reservedTags || tag in used) tag = "$label-$i".also { i++ }
            }
            // Tags are only compared with earlier nodes in list order, so the first node with a
            // label keeps it unsuffixed.
            used += tag
            node.copy(tag = tag, label = label)
        }
        return ParseResult(unique, warnings)
    }

    private fun parseQuery(query: String): Map<String, String> {
        if (query.isBlank()) return emptyMap()
        return buildMap {
            for (pair in query.split(*charArrayOf())) {
                if (pair.isEmpty()) continue
                val i = pair.indexOf('=')
                // A pair without = becomes a key with an empty value; a repeated key keeps its
                // last value.
                val key = urlDecode(if (i >= 0) pair.substring(0, i) else pair)
                val value = urlDecode(if (i >= 0) pair.substring(i + 1) else "")
                put(key, value)
            }
        }
    }

    private fun splitHostPort(hostPort: String): Pair<String, Int> {
        if (hostPort.startsWith("[")) {
            val end = hostPort.indexOf(']')
            // A bracketed host needs a colon right after the bracket and at least one port
            // character, e.g. [::1]:443 gives host ::1 and port 443.
            if (end < 0 || end + 2 >= hostPort.length || hostPort[end + 1] != ':') {
                throw SubscriptionParseException("")
            }
            val host = hostPort.substring(1, end)
            val port = hostPort.substring(end + 2).toIntOrNull()
                ?: throw SubscriptionParseException("")
            return host to port
        }
        // Without brackets the last colon splits, so example.com:8443 gives port 8443; the
        // 1..65535 range check happens later in parseVless.
        val colon = hostPort.lastIndexOf(':')
        if (colon <= 0 || colon == hostPort.lastIndex) throw SubscriptionParseException("vless 主机或端口无效")
        val port = hostPort.substring(colon + 1).toIntOrNull()
            ?: throw SubscriptionParseException("")
        return hostPort.substring(0, colon) to port
    }

    private fun urlDecode(value: String): String =
        try {
            // URLDecoder also turns + into a space.
            URLDecoder.decode(value, Charsets.UTF_8)
        } catch (_: IllegalArgumentException) {
            // Malformed percent escapes leave the text undecoded instead of failing the line.
            value
        }

    private fun isDroppedQueryKey(key: String): Boolean {
        val normalized = key.lowercase(Locale.ROOT)
        // Matching ignores case, so a key such as Fragment is dropped too.
        return normalized in droppedQueryKeys || "fragment" in normalized
    }

    /**
     * A missing key fails with the key name as message; a value that is present but not a
     * primitive throws from jsonPrimitive instead.
     */
    private fun JsonObject.str(key: String): String =
        this[key]?.jsonPrimitive?.content ?: throw SubscriptionParseException("$key")

    private fun JsonObject.strOrNull(key: String): String? =
        this[key]?.jsonPrimitive?.content?.ifBlank { null }

    private fun JsonObject.intOf(key: String): Int =
        this[key]?.jsonPrimitive?.content?.toIntOrNull()
            ?: throw SubscriptionParseException("$key")

    private fun JsonObject.objOrNull(key: String): JsonObject? =
        this[key]?.jsonObject
}
