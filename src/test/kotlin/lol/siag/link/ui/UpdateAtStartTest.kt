/*
 * Exercises the update check and the catalog refresh that the app runs at start. Both URLs are
 * redirected by system properties to a LocalHttps server whose routes each test fills before
 * launching. Before each test the earlier catalog work is drained and the cache file and in-memory
 * catalog are cleared, and afterwards the server and properties are removed. A check day in shared
 * preferences limits both the version check and the catalog fetch to once a day, which the tests
 * bypass by clearing the preferences.
 */
package lol.siag.link.ui

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import lol.siag.link.testing.Answer
import lol.siag.link.testing.AppHarness
import lol.siag.link.testing.LocalHttps
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.CatalogHolder
import unnamed.CommonUtils
import unnamed.TaskScheduler

@RunWith(RobolectricTestRunner::class)
class UpdateAtStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The map is handed to the server by reference, so routes set after start are still served.
     */
    private val routes = HashMap<String, Answer>()
    /**
     * One server per test instance, started at construction and stopped in stop().
     */
    private val server = LocalHttps.start(routes)
    private val prefs get() = AppHarness.context.getSharedPreferences("siag_pitfall", Context.MODE_PRIVATE)
    private val cache get() = File(AppHarness.context.filesDir, "domestic-catalog-cache.json")

    /**
     * versionCode is the value under test; the default sha is 64 hex digits.
     */
    private fun version(code: Int, sha: String = "ab".repeat(32)) = Answer(200, body =
        """{"versionName":"0.2.0","versionCode":$code,"url":"https://updates.example/downloads/siag-0.2.0.apk","sha256":"$sha","changelog":"修复若干问题"}""")

    @Before
    fun pointAtThisMachine() {
        // The properties must be set before any launch, since the app reads the URLs when it
        // starts its checks.
        System.setProperty("siag.update.url", server.url("/version.json"))
        System.setProperty("siag.catalog.url", server.url("/catalog.json"))
        // The app's own start already refreshed the catalog from the default host: let it finish and start clean.
        val drained = CountDownLatch(1)
        TaskScheduler.post("siag-domestic") { drained.countDown() }
        // The result of await is ignored: after 30 s the test goes on even if the task never ran.
        drained.await(30, TimeUnit.SECONDS)
        cache.delete()
        // Clearing both the file and the held catalog means only this test's fetch can fill them.
        CatalogHolder.current.set(null)
    }

    @After
    fun stop() {
        server.stop()
        System.clearProperty("siag.update.url")
        System.clearProperty("siag.catalog.url")
    }

    /**
     * A stored check day marks the day's check as done.
     */
    private fun checkedToday() = AppHarness.until(compose) { prefs.getString("update_check_day", "")!!.isNotEmpty() }

    @Test
    fun aNewerVersionIsOfferedKeptAndCheckedOnceADay() {
        // In these tests 71 counts as newer than the installed app and 70 as current.
        routes["/version.json"] = version(71)
        val first = AppHarness.launch()
        AppHarness.until(compose) { AppHarness.state(first).updateLine == "发现新版本 0.2.0" }
        assertEquals("0.2.0", AppHarness.state(first).updateVersion)
        // The offer persists in preferences under its name and code.
        assertEquals(listOf("0.2.0", 71), listOf(prefs.getString("update_offer_name", ""), prefs.getInt("update_offer_code", 0)))
        checkedToday()
        // The next start the same day restores the offer and does not ask again (a current version would clear it).
        routes["/version.json"] = version(70)
        // The same day's launch restores the offer at once, before any network call.
        val next = AppHarness.launch()
        assertEquals("发现新版本 0.2.0", AppHarness.state(next).updateLine)
        // Gives an unwanted second check time to happen; the code still reading 71 shows none
        // replaced it.
        Thread.sleep(500)
        assertEquals(71, prefs.getInt("update_offer_code", 0))
    }

    @Test
    fun currentInvalidAndUnreachableVersionFilesKeepNoOffer() {
        // Three failing cases: a current version, a newer one whose sha256 is not 64 hex digits,
        // and a 503.
        for (answer in listOf(version(70), version(71, sha = "12ab"), Answer(503))) {
            // Clearing preferences each round removes the check day, so every launch checks again.
            prefs.edit().clear().commit()
            routes["/version.json"] = answer
            val scenario = AppHarness.launch()
            checkedToday()
            assertEquals("", AppHarness.state(scenario).updateLine)
            assertFalse(AppHarness.state(scenario).updateReady)
            // No offer may be stored in any of the three cases.
            assertFalse(prefs.contains("update_offer_name"))
        }
    }

    @Test
    fun catalogCacheIsWrittenOnceADayAndKeptWhenTheFetchFails() {
        routes["/version.json"] = version(70)
        // The version route is current so only the catalog fetch matters here.
        routes["/catalog.json"] = Answer(200, body = """{"packages":["com.tencent.mm"]}""")
        AppHarness.launch()
        AppHarness.until(compose) { cache.isFile }
        val written = CommonUtils.readCatalogCache(cache)!!
        assertEquals("""{"packages":["com.tencent.mm"]}""", written.body)
        // An older cache is fetched again on the next check; a failing fetch keeps its body.
        CommonUtils.writeCatalogCache(cache, "2020-01-01", written.body)
        routes["/catalog.json"] = Answer(500)
        // Clearing preferences lifts the once-a-day limit for the next launch.
        prefs.edit().clear().commit()
        AppHarness.launch()
        // The day stamp changes even though the fetch fails.
        AppHarness.until(compose) { CommonUtils.readCatalogCache(cache)!!.day != "2020-01-01" }
        val kept = CommonUtils.readCatalogCache(cache)!!
        // A failed fetch keeps the old body and stamps today, the same day the first write
        // recorded.
        assertEquals(written.day to written.body, kept.day to kept.body)
    }
}
