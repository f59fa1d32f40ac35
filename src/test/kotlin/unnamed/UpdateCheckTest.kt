package unnamed

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.security.KeyStore
import java.time.LocalDate
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import lol.siag.link.core.profile.ProfileStore
import lol.siag.link.core.profile.StoredProfile
import lol.siag.link.core.profile.copy
import lol.siag.link.vpn.ConnStatus
import lol.siag.link.vpn.VpnRuntime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Maps a request path to the status and body to send; an unknown path gets 404 with no body.
     * The server handler reads it on its own thread, so it is a concurrent map.
     */
    private val served = ConcurrentHashMap<String, Pair<Int, String>>()
    private val hits = AtomicInteger()
    /**
     * Holds the query string of the latest request, written by the server thread and read by the
     * test afterwards.
     */
    private var query: String? = null
    private lateinit var server: HttpsServer
    private lateinit var base: String
    private var savedFactory: SSLSocketFactory? = null
    private val cache get() = File(app.filesDir, "domestic-catalog-cache.json")

    @Before
    fun startServer() {
        // The app's start posted the catalog refresh to siag-domestic: let it finish, then start clean.
        val drained = CountDownLatch(1)
        TaskScheduler.post("siag-domestic") { drained.countDown() }
        drained.await(30, TimeUnit.SECONDS)
        cache.delete()
        CatalogHolder.current.set(null)
        // Port 0 lets the system choose a free port; `base` is built from the port actually bound.
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.httpsConfigurator = HttpsConfigurator(ssl)
        server.createContext("/") { exchange ->
            hits.incrementAndGet()
            query = exchange.requestURI.query
            val (status, body) = served[exchange.requestURI.path] ?: (404 to "")
            val bytes = body.toByteArray()
            // A length of -1 tells the HTTP server there is no response body, whereas 0 would mean
            // a chunked body of unknown length.
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        base = "https://127.0.0.1:${server.address.port}"
        // The previous default factory is kept so that `stopServer` can restore it and later tests
        // do not keep trusting this certificate.
        savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.socketFactory)
        System.setProperty("siag.update.url", "$base/version.json")
        System.setProperty("siag.catalog.url", "$base/catalog.json")
    }

    @After
    fun stopServer() {
        server.stop(0)
        HttpsURLConnection.setDefaultSSLSocketFactory(savedFactory)
        System.clearProperty("siag.update.url")
        System.clearProperty("siag.catalog.url")
    }

    /**
     * Builds a version file whose sha defaults to 64 upper-case hex characters and whose changelog
     * holds an escaped newline; the test below expects the sha lower-cased ("ab" repeated) and the
     * note with the newline removed.
     */
    private fun version(code: Int, url: String = "https://updates.example/downloads/siag-0.2.0.apk", sha: String = "AB".repeat(32)) =
        """{"versionName":"0.2.0","versionCode":$code,"url":"$url","sha256":"$sha","changelog":"修复\n若干问题"}"""

    @Test
    fun aNewerVersionFileGivesTheOffer() {
        served["/version.json"] = 200 to version(71)
        val result = fetchUpdate(app)
        assertTrue(result.fetched)
        assertEquals("发现新版本 0.2.0", result.check.text)
        val offer = result.check.offer!!
        assertEquals(listOf("0.2.0", 71, "https://updates.example/downloads/siag-0.2.0.apk", "ab".repeat(32), "修复若干问题"), listOf(offer.name, offer.code, offer.url, offer.sha, offer.note))
        assertEquals("fetch direct ok 200", result.diagText)
        // With the tunnel up in 直连 mode the check does not use the proxy inbound.
        ProfileStore(File(app.filesDir, "siaglink")).save(StoredProfile().copy(routeMode = "direct"))
        VpnRuntime.publish(ConnStatus.CONNECTED, "已连接")
        try { assertEquals("fetch direct ok 200", fetchUpdate(app).diagText) } finally { VpnRuntime.publish(ConnStatus.DISCONNECTED, "未连接") }
        // The bucket is at most 16 letters or digits of the client id.
        assertTrue(query!!, Regex("bucket=[A-Za-z0-9]{16}").matches(query!!))
    }

    @Test
    fun currentInvalidAndUnreachableVersionFilesGiveNoOffer() {
        // Four bodies, each served with status 200: version code 70, a sha of only four
        // characters, a download URL on another host, and non-JSON. Only the first expects "已是最新";
        // the other three expect "暂时无法检查". All four still report `fetched` and give no offer.
        for ((body, text) in listOf(version(70) to "已是最新", version(71, sha = "12ab") to "暂时无法检查",
            version(71, url = "https://elsewhere.example/siag.apk") to "暂时无法检查", "<html>" to "暂时无法检查")) {
            served["/version.json"] = 200 to body
            val result = fetchUpdate(app)
            assertTrue(result.fetched)
            // The body is used as the assertion message, so a failure shows which case broke.
            assertEquals(body, text, result.check.text)
            assertNull(result.check.offer)
        }
        // Binding a socket to port 0 and closing it yields a port with no listener, so the fetch
        // is refused; the diagnostic then ends in status 0.
        val closed = ServerSocket(0).use { it.localPort }
        System.setProperty("siag.update.url", "https://127.0.0.1:$closed/version.json")
        val result = fetchUpdate(app)
        assertEquals(listOf(true, "暂时无法检查", null, "fetch direct refused 0"), listOf(result.fetched, result.check.text, result.check.offer, result.diagText))
    }

    @Test
    fun catalogRefreshWritesTheCacheOnceADayAndKeepsItWhenTheFetchFails() {
        val catalog = """{"packages":["com.tencent.mm"]}"""
        // The day is taken in `CatalogStore.zone`, so it matches the day string the refresh writes
        // into the cache.
        val today = LocalDate.now(CatalogStore.zone).toString()
        served["/catalog.json"] = 200 to catalog
        StartupTask(app, 5).run()
        refreshDomesticCatalogCache(app)
        // The startup task and the direct refresh together make a single request, so a cache
        // already written today stops the second fetch.
        assertEquals(1, hits.get())
        val written = CommonUtils.readCatalogCache(cache)!!
        assertEquals(today to catalog, written.day to written.body)
        assertTrue(CatalogHolder.isKnown("com.tencent.mm"))
        // A cache from an earlier day is fetched again; a failed fetch keeps its body under today.
        CommonUtils.writeCatalogCache(cache, "2020-01-01", catalog)
        served["/catalog.json"] = 500 to ""
        refreshDomesticCatalogCache(app)
        // The second hit shows that the cache dated 2020-01-01 was fetched again; the 500 reply
        // then leaves the old body in place, re-dated to today.
        assertEquals(2, hits.get())
        val kept = CommonUtils.readCatalogCache(cache)!!
        assertEquals(today to catalog, kept.day to kept.body)
    }

    companion object {
        /** A self-signed certificate for 127.0.0.1, served by the test server and trusted by the app's fetch. */
        val ssl: SSLContext by lazy {
            // The temp file is deleted before keytool runs, since keytool refuses an existing
            // empty file as a keystore.
            val file = File.createTempFile("local-https", ".p12").apply { delete(); deleteOnExit() }
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            ProcessBuilder(keytool, "-genkeypair", "-keyalg", "RSA", "-alias", "local", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", file.path, "-storepass", "secret", "-keypass", "secret")
                .redirectErrorStream(true).start().waitFor()
            val store = KeyStore.getInstance("PKCS12").apply { file.inputStream().use { load(it, "secret".toCharArray()) } }
            val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, "secret".toCharArray()) }
            // The trust manager is built from the same store, so clients using this context accept
            // the server's self-signed certificate. Because the value is lazy, the key is
            // generated once and shared by every test in the class.
            val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(store) }
            SSLContext.getInstance("TLS").apply { init(keys.keyManagers, trust.trustManagers, null) }
        }
    }
}
