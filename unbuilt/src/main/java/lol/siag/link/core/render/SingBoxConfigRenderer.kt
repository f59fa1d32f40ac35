/*
 * Turns a list of VLESS proxy nodes and profile options into a pretty-printed sing-box JSON
 * configuration wrapped in RenderedConfig. render is the only entry point: it derives the per-app
 * plan, rejects non-direct modes without nodes, resolves the manual node, then assembles log, DNS,
 * TUN inbound, outbounds and route, plus the HTTP client and cache sections outside direct mode.
 * The route mode steers every builder, and the tags they emit have to line up: the DoH server
 * detours through the proxy selector, rules name outbound tags, and rule-set tags used by rules
 * are declared in route.rule_set. Notes gathered while resolving the node travel back with the
 * JSON.
 */
package lol.siag.link.core.render

import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.siag.link.core.model.CustomRule
import lol.siag.link.core.model.NodeSelectMode
import lol.siag.link.core.model.PerAppPlan
import lol.siag.link.core.model.ProfileOptions
import lol.siag.link.core.model.ProfileRenderException
import lol.siag.link.core.model.ProxyNode
import lol.siag.link.core.model.RenderedConfig
import lol.siag.link.core.model.RouteMode
import lol.siag.link.core.model.RulesetCatalog
import lol.siag.link.core.model.TunBlueprint
import lol.siag.link.core.model.isUsable
import lol.siag.link.core.model.perAppPlan
import lol.siag.link.core.model.preferFixedNodeTag

/**
 * ProfileOptions + ProxyNode -> sing-box 1.14.4 config。DNS、TUN、分应用、规则和路由
 * 都在这里组装。
 */
object SingBoxConfigRenderer {

    /** sing-box 配置的 schema 地址。 */
    const val SCHEMA = "https://sing-box.sagernet.org/schema.json"

    // urltest 默认值；urltest 成员固定为全部节点。
    const val URLTEST_URL = "https://www.gstatic.com/generate_204"
    const val URLTEST_INTERVAL = "3m"
    const val URLTEST_TOLERANCE = 50

    // 远端 rule-set 每天更新；本地文件存在时由 initial_path 顶上。
    const val RULESET_UPDATE_INTERVAL = "24h"

    /**
     * Shared encoder; prettyPrint only changes layout, so the output is indented multi-line JSON.
     */
    private val printer = Json { prettyPrint = true }

    /**
     * rulesetDirectory is only used to look up local copies of rule-set files for initial_path;
     * null leaves every rule set download-only.
     */
    fun render(
        nodes: List<ProxyNode>,
        options: ProfileOptions = ProfileOptions(),
        rulesetDirectory: String? = null,
    ): RenderedConfig {
        val plan = options.perAppPlan()
        val notes = mutableListOf<String>()
        // Smart and global modes build selectors that default to a node tag, so an empty list is
        // rejected before any JSON is built; direct mode needs no nodes.
        if (options.routeMode != RouteMode.DIRECT && nodes.isEmpty()) {
            throw ProfileRenderException("智能或全局模式需要至少一个节点")
        }
        // Runs in direct mode too, so a manual-mode mismatch note is still recorded whenever nodes
        // exist.
        val selected = resolveSelected(nodes, options, notes)
        // Reported to the caller as the initial selection: direct mode wins first, manual mode
        // reports the concrete node tag rather than the "manual" selector, and any other select
        // mode reports "auto".
        val defaultSelector = when {
            options.routeMode == RouteMode.DIRECT -> "direct"
            options.nodeSelectMode == NodeSelectMode.MANUAL ->
                selected ?: nodes.first().tag
            else -> "auto"
        }

        // Keys are put in the order they appear in the printed JSON.
        val config = buildJsonObject {
            put("\$schema", SCHEMA)
            put("log", buildJsonObject {
                put("level", "info")
                put("timestamp", true)
            })
            put("dns", dns(options))
            // 规则集下载使用的 HTTP 客户端。
            if (options.routeMode != RouteMode.DIRECT) {
                put("http_clients", buildJsonArray {
                    add(buildJsonObject { put("tag", "ruleset-direct") })
                })
            }
            // A single inbound, the TUN device, with per-app filtering taken from the plan.
            put("inbounds", buildJsonArray { add(tunInbound(plan)) })
            put("outbounds", outbounds(nodes, options, selected))
            // hasNodes keeps rule_set out of the route when the list is empty; outside direct mode
            // render has already ensured nodes exist.
            put("route", route(options, plan, hasNodes = nodes.isNotEmpty(), rulesetDirectory))
            if (options.routeMode != RouteMode.DIRECT) {
                put("experimental", buildJsonObject {
                    put("cache_file", buildJsonObject {
                        put("enabled", true)
                        put("path", "cache.db")
                    })
                })
            }
        }

        // The fixed schema note is appended after any node-resolution notes, so warnings always
        // holds at least one entry.
        return RenderedConfig(
            json = printer.encodeToString(JsonObject.serializer(), config),
            defaultSelectorTag = defaultSelector,
            nodeTags = nodes.map { it.tag },
            warnings = notes + "sing-box schema pin 1.14.4",
        )
    }

    // 未配置手选节点时默认找 Tokyo；找不到就用第一个节点，手选模式下记一条提示。
    private fun resolveSelected(
        nodes: List<ProxyNode>,
        options: ProfileOptions,
        notes: MutableList<String>,
    ): String? {
        // No nodes means no selection; render only reaches this with an empty list in direct mode.
        if (nodes.isEmpty()) return null
        // A blank configured tag counts as unset, so "" and "  " both fall back to Tokyo.
        val wanted = options.selectedNodeTag?.takeIf { it.isNotBlank() } ?: "Tokyo"
        // Example: nodes HK-1 and SG-1 with no configured tag; if preferFixedNodeTag finds nothing
        // for Tokyo, picked becomes HK-1.
        val picked = preferFixedNodeTag(nodes, wanted) ?: nodes.first().tag
        // Only manual mode records a note; in the example above it names Tokyo and HK-1, while
        // other modes substitute silently.
        if (options.nodeSelectMode == NodeSelectMode.MANUAL && picked != wanted) {
            notes.add("手选节点 $wanted 不在订阅中，已改用 $picked")
        }
        return picked
    }

    // ——— DNS ———

    private fun dns(options: ProfileOptions): JsonObject = buildJsonObject {
        // Direct mode gets only the plain UDP server; the other modes add a DoH server whose
        // queries leave through the proxy selector built in outbounds.
        val mode = options.routeMode
        put("servers", buildJsonArray {
            // 直连走国内明文 53。
            add(buildJsonObject {
                put("type", "udp")
                put("tag", "dns-direct")
                put("server", "223.5.5.5")
                put("server_port", 53)
            })
            // 代理走 DoH，经 proxy 出站。
            if (mode != RouteMode.DIRECT) {
                add(buildJsonObject {
                    put("type", "https")
                    put("tag", "dns-proxy")
                    put("server", "1.1.1.1")
                    put("detour", "proxy")
                })
            }
        })
        put("rules", buildJsonArray {
            // 用户自定义域名规则同步到 DNS 层，只认 domain_suffix；
            // 直连模式没有 dns-proxy，指向 proxy 的条目跳过。
            for (rule in usableRules(options)) {
                // Custom ip_cidr rules say nothing about name resolution and are applied only in
                // the route rules.
                if (rule.kind != "domain_suffix") continue
                // Any outbound other than "proxy", such as "direct", resolves through dns-direct.
                val server = if (rule.outbound == "proxy") "dns-proxy" else "dns-direct"
                if (mode == RouteMode.DIRECT && server == "dns-proxy") continue
                add(dnsSuffixRule(listOf(rule.value), server))
            }
            // Custom rules are added before these and DNS rules are checked in order, so a user
            // suffix takes precedence over the mode's defaults.
            when (mode) {
                RouteMode.SMART -> {
                    // 国内域名后缀名单优先于 geosite-cn。
                    add(dnsSuffixRule(RulesetCatalog.CN_DOMAIN_SUFFIXES, "dns-direct"))
                    // 国内解析明文直连。
                    add(dnsRule("geosite-cn", "dns-direct"))
                    add(dnsRule("geosite-private", "dns-direct"))
                }
                RouteMode.GLOBAL -> add(dnsRule("geosite-private", "dns-direct"))
                RouteMode.DIRECT -> Unit
            }
        })
        // Names matching no rule resolve through the proxied server in smart and global modes;
        // direct mode has only dns-direct to fall back to.
        put(
            "final",
            if (mode == RouteMode.DIRECT) "dns-direct" else "dns-proxy",
        )
        // 只解析 IPv4。
        put("strategy", "ipv4_only")
    }

    /**
     * The rule-set tag must be one declared by ruleSets for the same mode: smart uses geosite-cn
     * and geosite-private, global only geosite-private.
     */
    private fun dnsRule(ruleSet: String, server: String) = buildJsonObject {
        put("rule_set", ruleSet)
        put("action", "route")
        put("server", server)
    }

    /**
     * One rule can carry many suffixes, written in the given order.
     */
    private fun dnsSuffixRule(suffixes: List<String>, server: String) = buildJsonObject {
        put("domain_suffix", jsonStrings(suffixes))
        put("action", "route")
        put("server", server)
    }

    // ——— 入站 ———

    private fun tunInbound(plan: PerAppPlan): JsonObject = buildJsonObject {
        put("type", "tun")
        put("tag", "tun-in")
        put("address", jsonStrings(TunBlueprint.ADDRESS_CIDRS))
        put("mtu", 9000)
        put("dns_mode", "hijack")
        put(
            "dns_address",
            jsonStrings(listOf("172.19.0.2")),
        )
        put("auto_route", true)
        put("strict_route", true)
        put("stack", "mixed")
        // 白名单用包含列表，黑名单用排除列表。
        if (plan.useAllowedList) {
            // Whenever the plan selects the allow list, include_package is written even if
            // allowedPackages is empty.
            put("include_package", jsonStrings(plan.allowedPackages))
        } else if (plan.disallowedPackages.isNotEmpty()) {
            put("exclude_package", jsonStrings(plan.disallowedPackages))
        }
    }

    // ——— 出站 ———

    private fun outbounds(
        nodes: List<ProxyNode>,
        options: ProfileOptions,
        selected: String?,
    ): JsonArray = buildJsonArray {
        // Direct mode emits a lone direct outbound and stops, so no proxy, auto or manual tags
        // exist; the DNS and route builders skip entries pointing at proxy for that reason.
        if (options.routeMode == RouteMode.DIRECT) {
            add(directOutbound())
            return@buildJsonArray
        }
        // Each node becomes an outbound tagged node.tag; the groups below refer to nodes by these
        // tags.
        nodes.forEach { add(vlessOutbound(it)) }
        val tags = nodes.map { it.tag }
        // The urltest group probes every node against URLTEST_URL and picks among all of them.
        add(buildJsonObject {
            put("type", "urltest")
            put("tag", "auto")
            put("outbounds", jsonStrings(tags))
            put("url", URLTEST_URL)
            put("interval", URLTEST_INTERVAL)
            put("tolerance", URLTEST_TOLERANCE)
        })
        add(buildJsonObject {
            put("type", "selector")
            put("tag", "manual")
            put("outbounds", jsonStrings(tags))
            // selected is non-null whenever nodes exist; the first tag is only a second fallback.
            put("default", selected ?: tags.first())
        })
        // proxy 在 auto 与 manual 之间切换，默认值取决于选节点方式。
        add(buildJsonObject {
            put("type", "selector")
            put("tag", "proxy")
            put(
                "outbounds",
                jsonStrings(listOf("auto", "manual")),
            )
            put(
                "default",
                if (options.nodeSelectMode == NodeSelectMode.URLTEST) {
                    "auto"
                } else {
                    "manual"
                },
            )
        })
        // Direct is always present as the target of private, excluded-app and domestic rules.
        add(directOutbound())
    }

    private fun directOutbound(): JsonObject = buildJsonObject {
        put("type", "direct")
        put("tag", "direct")
    }

    private fun vlessOutbound(node: ProxyNode): JsonObject = buildJsonObject {
        put("type", "vless")
        put("tag", node.tag)
        put("server", node.server)
        put("server_port", node.serverPort)
        put("uuid", node.uuid)
        // Optional fields are omitted when null or blank instead of being written as empty
        // strings.
        if (!node.flow.isNullOrBlank()) put("flow", node.flow)
        // Any other security value, including null, yields an outbound with no tls block.
        if (node.security == "reality" || node.security == "tls") {
            put("tls", buildJsonObject {
                put("enabled", true)
                if (!node.sni.isNullOrBlank()) put("server_name", node.sni)
                if (!node.fingerprint.isNullOrBlank()) {
                    put("utls", buildJsonObject {
                        put("enabled", true)
                        put("fingerprint", node.fingerprint)
                    })
                }
                if (node.security == "reality") {
                    // 缺失的公钥或短 ID 按空串写入。
                    put("reality", buildJsonObject {
                        put("enabled", true)
                        put("public_key", node.publicKey ?: "")
                        put("short_id", node.shortId ?: "")
                    })
                }
            })
        }
    }

    // ——— 路由 ———

    private fun route(
        options: ProfileOptions,
        plan: PerAppPlan,
        hasNodes: Boolean,
        rulesetDirectory: String?,
    ): JsonObject = buildJsonObject {
        put("rules", rules(options, plan))
        // rule_set is declared only when rules can reference it; this matches the condition on
        // http_clients in render, so the ruleset-direct client and its users appear or vanish
        // together.
        if (options.routeMode != RouteMode.DIRECT && hasNodes) {
            put("rule_set", ruleSets(options.routeMode, rulesetDirectory))
            // 规则集下载使用独立的 HTTP 客户端。
            put("default_http_client", "ruleset-direct")
        }
        // Traffic matching no rule goes to the proxy selector, or straight out in direct mode.
        put("final", if (options.routeMode == RouteMode.DIRECT) "direct" else "proxy")
        put("auto_detect_interface", true)
        // Domain names that outbounds need to resolve go through the plain dns-direct server.
        put("default_domain_resolver", "dns-direct")
    }

    private fun rules(options: ProfileOptions, plan: PerAppPlan): JsonArray = buildJsonArray {
        // Sniffing comes first so later domain and rule-set matches can see hostnames taken from
        // the traffic, and the next rule can recognise DNS packets and hand them to the DNS
        // module.
        add(buildJsonObject { put("action", "sniff") })
        add(buildJsonObject {
            put("protocol", "dns")
            put("action", "hijack-dns")
        })
        // 被排除的应用直连。
        if (!plan.useAllowedList && plan.disallowedPackages.isNotEmpty()) {
            // Mirrors exclude_package in tunInbound and sits ahead of the custom and mode rules,
            // so none of them can send these apps through the proxy.
            add(buildJsonObject {
                put("package_name", jsonStrings(plan.disallowedPackages))
                put("action", "route")
                put("outbound", "direct")
            })
        }
        // Private destinations go direct in every mode, ahead of the custom rules.
        add(buildJsonObject {
            put("ip_is_private", true)
            put("action", "route")
            put("outbound", "direct")
        })
        for (rule in usableRules(options)) {
            // direct 模式下没有 proxy 出站，指向它的条目跳过。
            if (options.routeMode == RouteMode.DIRECT && rule.outbound == "proxy") continue
            // Rules keep the order of customRules after the isUsable filter.
            add(customRoute(rule))
        }
        // Smart order is private names, the domestic suffix list, geosite-cn and geoip-cn to
        // direct, then foreign names to proxy; whatever is left falls to the route final, which is
        // also proxy.
        when (options.routeMode) {
            RouteMode.DIRECT -> Unit
            RouteMode.SMART -> {
                // 私有网络直连。
                add(ruleSetRoute("geosite-private", "direct"))
                // 国内域名后缀 > 国内规则集兜底。
                add(buildJsonObject {
                    put("domain_suffix", jsonStrings(RulesetCatalog.CN_DOMAIN_SUFFIXES))
                    put("action", "route")
                    put("outbound", "direct")
                })
                add(ruleSetRoute("geosite-cn", "direct"))
                add(ruleSetRoute("geoip-cn", "direct"))
                // 非国内一律走代理。
                add(ruleSetRoute("geosite-geolocation-not-cn", "proxy"))
            }
            RouteMode.GLOBAL -> add(ruleSetRoute("geosite-private", "direct"))
        }
    }

    /**
     * Shared by the DNS and route builders so both layers see the same filtered rules.
     */
    private fun usableRules(options: ProfileOptions): List<CustomRule> =
        options.customRules.filter { it.isUsable }

    private fun customRoute(rule: CustomRule) = buildJsonObject {
        // Only "ip_cidr" is singled out; every other kind becomes a domain_suffix match, and
        // outbound is written as given.
        if (rule.kind == "ip_cidr") {
            put("ip_cidr", jsonStrings(listOf(rule.value)))
        } else {
            put("domain_suffix", jsonStrings(listOf(rule.value)))
        }
        put("action", "route")
        put("outbound", rule.outbound)
    }

    private fun ruleSetRoute(tag: String, outbound: String) = buildJsonObject {
        put("rule_set", tag)
        put("action", "route")
        put("outbound", outbound)
    }

    // ——— 规则集 ———

    private fun ruleSets(mode: RouteMode, directory: String?): JsonArray {
        // Each mode's list matches the rule-set tags its route and DNS rules use; direct mode
        // gives an empty array, though route only calls this outside direct mode.
        val files = when (mode) {
            RouteMode.SMART -> listOf(
                "geosite-private.srs",
                "geosite-cn.srs",
                "geoip-cn.srs",
                "geosite-geolocation-not-cn.srs",
            )
            RouteMode.GLOBAL -> listOf("geosite-private.srs")
            RouteMode.DIRECT -> emptyList()
        }
        return buildJsonArray {
            for (file in files) {
                add(buildJsonObject {
                    put("type", "remote")
                    // Tags come from RulesetCatalog, while the rules in this object name sets by
                    // literal tags such as geosite-cn.
                    put("tag", RulesetCatalog.tagFor(file))
                    put("format", "binary")
                    put("url", RulesetCatalog.url(file))
                    put("http_client", "ruleset-direct")
                    put("update_interval", RULESET_UPDATE_INTERVAL)
                    // initial_path is left out when no usable local file exists, so the core
                    // starts from the remote download.
                    rulesetInitialPath(directory, file)?.let { put("initial_path", it) }
                })
            }
        }
    }

    /**
     * Order is kept, and an empty list yields an empty array.
     */
    private fun jsonStrings(values: List<String>): JsonArray =
        JsonArray(values.map { JsonPrimitive(it) })

    /** 规则集文件存在且非空时才挂给 initial_path，避免核心读一个不存在的路径。 */
    fun rulesetInitialPath(directory: String?, fileName: String): String? {
        // Example: directory "/data/rules" with "geoip-cn.srs" present but 0 bytes gives null;
        // with content it gives the absolute path of /data/rules/geoip-cn.srs.
        if (directory.isNullOrBlank()) return null
        val file = File(directory, fileName)
        // isFile is false for directories and missing paths, so both also give null.
        return file.absolutePath.takeIf { file.isFile && file.length() > 0 }
    }
}
