/*
 * Round-trips StoredProfile through ProfileStore as a JSON file. Each test gets its own temporary
 * directory because JUnit makes a new instance per test. One test writes a fully populated profile
 * and reads it back with a second store; the other hand-writes profile.json to show unknown keys
 * are ignored, missing keys fall back to defaults, and a file whose contents cannot be read as a
 * profile yields StoredProfile() as a whole.
 */
package lol.siag.link.core.profile

import java.io.File
import java.nio.file.Files
import lol.siag.link.core.model.CustomRule
import lol.siag.link.core.subscribe.SubscriptionUserInfo
import org.junit.Assert.assertEquals
import org.junit.Test

class ProfileStoreTest {
    private val dir = Files.createTempDirectory("siaglink").toFile()

    private fun rule(id: String, kind: String, value: String, outbound: String) =
        CustomRule(15, id, kind, value, outbound, null)

    @Test
    fun savedProfileLoadsBackEqual() {
        // Every field differs from its default, so any field lost in saving would break the
        // equality.
        val profile = StoredProfile(
            "https://sub.example/a", "vless://x@h:443#A", 1234L, "url", SubscriptionUserInfo(1L, 2L, 3L, 4L),
            "global", "urltest", "Osaka", "Osaka", "fastest", "allow", listOf("a.b", "c.d"), true, listOf("e.f"),
            false, false, listOf(rule("r1", "ip_cidr", "10.0.0.0/8", "direct"), rule("r2", "domain_suffix", "example.com", "proxy")),
        )
        val store = ProfileStore(dir)
        store.save(profile)
        // A second store reads the file afresh, so the equality cannot come from state kept in
        // memory.
        assertEquals(profile, ProfileStore(dir).load())
    }

    @Test
    fun unknownFieldsAreSkippedAndACorruptFileLoadsTheDefaults() {
        // The nested "later" object is unknown and must be skipped; keys not written take their
        // defaults.
        File(dir, "profile.json").writeText("""{"subscriptionUrl":"https://s.example","routeMode":"direct","later":{"x":[1,2]}}""")
        val loaded = ProfileStore(dir).load()
        assertEquals("https://s.example", loaded.subscriptionUrl)
        assertEquals("direct", loaded.routeMode)
        assertEquals("Tokyo", loaded.selectedNodeTag)
        assertEquals(true, loaded.cnRuleLayer)

        // A rule missing its other fields does not give a partly filled profile: the whole load
        // falls back to defaults.
        File(dir, "profile.json").writeText("""{"customRules":[{"id":"r"}]}""")
        assertEquals(StoredProfile(), ProfileStore(dir).load())
    }
}
