/*
 * Feeds StoredProfile values straight into ActiveConfig.writeConfig and parses the JSON it writes
 * to siaglink/config.json. The helper extensions read sections, outbounds by tag and route rules,
 * so each assertion names one setting. The tests cover how the route mode and node mode shape
 * outbounds and defaults, how per-app lists land in the tun inbound, which custom rules survive,
 * and that rule sets are installed while a rejected profile writes nothing.
 */
package lol.siag.link.vpn

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import lol.siag.link.core.model.CustomRule
import lol.siag.link.core.model.ProxyNode
import lol.siag.link.core.profile.StoredProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActiveConfigTest {
    /**
     * Robolectric gives each test a fresh application, so the config path starts empty.
     */
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val configFile = File(context.filesDir, "siaglink/config.json")
    /**
     * Two nodes on documentation addresses, one with reality and one with plain TLS, so both kinds
     * of outbound are generated.
     */
    private val nodes = listOf(
        ProxyNode("Tokyo", "192.0.2.10", 443, "11111111-2222-3333-4444-555555555555", security = "reality", sni = "a.example", publicKey = "pk"),
        ProxyNode("Osaka", "192.0.2.11", 8443, "66666666-7777-8888-9999-000000000000", security = "tls"),
    )

    /**
     * Only the route mode, node mode, selection, per-app settings and rules vary; every other
     * field is fixed positionally.
     */
    private fun profile(
        routeMode: String = "smart", nodeMode: String = "manual", selected: String = "Osaka",
        perAppMode: String = "all", packages: List<String> = emptyList(), rules: List<CustomRule> = emptyList(),
    ) = StoredProfile("https://s.example", "", 0L, "", null, routeMode, nodeMode, selected, "", "", perAppMode, packages, false, emptyList<String>(), true, true, rules)

    /**
     * Deleting first means a missing file afterwards shows that this write produced none, rather
     * than an older file surviving.
     */
    private fun write(stored: StoredProfile): Pair<RewriteResult, JsonObject?> {
        configFile.delete()
        val result = ActiveConfig.writeConfig(context, stored, nodes)
        return result to if (configFile.isFile) Json.parseToJsonElement(configFile.readText()).jsonObject else null
    }

    private fun JsonObject.section(name: String) = getValue(name).jsonObject
    private fun JsonObject.str(name: String) = getValue(name).jsonPrimitive.content
    /**
     * Returns null when no outbound has the tag, so absence can be asserted.
     */
    private fun JsonObject.outbound(tag: String) = getValue("outbounds").jsonArray.map { it.jsonObject }.firstOrNull { it.str("tag") == tag }
    private fun JsonObject.rules() = section("route").getValue("rules").jsonArray.map { it.jsonObject }

    @Test
    fun eachRouteModeShapesTheConfigAndTheNodeModePicksTheDefault() {
        // Smart mode: traffic ends at proxy, the proxy selector defaults to the manual group,
        // manual defaults to the selected Osaka, and a geosite-cn rule sends mainland sites
        // elsewhere.
        val (smartResult, smart) = write(profile())
        assertNull(smartResult.error)
        assertEquals("proxy", smart!!.section("route").str("final"))
        assertEquals("Osaka", smart.outbound("manual")!!.str("default"))
        assertEquals("manual", smart.outbound("proxy")!!.str("default"))
        assertEquals("192.0.2.10", smart.outbound("Tokyo")!!.str("server"))
        assertTrue(smart.rules().any { it["rule_set"]?.jsonPrimitive?.content == "geosite-cn" })

        // Global mode with urltest: the proxy selector defaults to auto and no geosite-cn rule is
        // written.
        val (_, global) = write(profile(routeMode = "global", nodeMode = "urltest"))
        assertEquals("proxy", global!!.section("route").str("final"))
        assertEquals("auto", global.outbound("proxy")!!.str("default"))
        assertFalse(global.rules().any { it["rule_set"]?.jsonPrimitive?.content == "geosite-cn" })

        // Direct mode keeps a single outbound, direct, and routes everything there.
        val (_, direct) = write(profile(routeMode = "direct"))
        assertEquals("direct", direct!!.section("route").str("final"))
        assertEquals(listOf("direct"), direct.getValue("outbounds").jsonArray.map { it.jsonObject.str("tag") })
    }

    @Test
    fun perAppModesAndUsableCustomRulesReachTheConfig() {
        val tun = { config: JsonObject -> config.getValue("inbounds").jsonArray.first().jsonObject }
        // In allow mode the include list is exactly the chosen packages, in order.
        val (_, allow) = write(profile(perAppMode = "allow", packages = listOf("com.a", "com.b")))
        assertEquals(JsonArray(listOf("com.a", "com.b").map { kotlinx.serialization.json.JsonPrimitive(it) }), tun(allow!!)["include_package"])
        val (_, disallow) = write(profile(perAppMode = "disallow", packages = listOf("com.a")))
        // In disallow mode the app's own package is put first on the exclude list.
        assertEquals(listOf("lol.siag.link", "com.a"), tun(disallow!!).getValue("exclude_package").jsonArray.map { it.jsonPrimitive.content })

        // ip_cidr and domain_suffix rules are usable here; the geoip rule is not.
        val rules = listOf(
            CustomRule(15, "r1", "ip_cidr", "203.0.113.0/24", "direct", null),
            CustomRule(15, "r2", "domain_suffix", "example.org", "proxy", null),
            CustomRule(15, "r3", "geoip", "jp", "proxy", null),
        )
        val (_, config) = write(profile(rules = rules))
        val routeRules = config!!.rules()
        assertTrue(routeRules.any { it["ip_cidr"]?.jsonArray?.map { e -> e.jsonPrimitive.content } == listOf("203.0.113.0/24") && it.str("outbound") == "direct" })
        assertTrue(routeRules.any { it["domain_suffix"]?.jsonArray?.map { e -> e.jsonPrimitive.content } == listOf("example.org") && it.str("outbound") == "proxy" })
        // The geoip rule leaves no trace in the file at all.
        assertFalse(configFile.readText().contains("\"jp\""))
    }

    @Test
    fun ruleSetsAreInstalledAndARejectedProfileWritesNoConfig() {
        val (result, _) = write(profile())
        // The rulesets folder must hold exactly the files RulesetFiles names, no more and no
        // fewer.
        assertEquals(RulesetFiles.names.sorted(), File(context.filesDir, "siaglink/rulesets").list()!!.sorted())
        // The install note must report "4 个 .srs 已就绪" (four .srs files ready).
        assertTrue(result.install.note, result.install.note.contains("4 个 .srs 已就绪"))

        // An allow list holding only the app itself is rejected with an error, and no config file
        // is written.
        val (rejected, config) = write(profile(perAppMode = "allow", packages = listOf("lol.siag.link")))
        assertEquals("「仅这些 App」至少选择一个其他应用", rejected.error)
        assertNull(config)
    }
}
