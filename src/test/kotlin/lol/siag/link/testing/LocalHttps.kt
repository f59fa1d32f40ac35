/*
 * Test fixture for HTTPS calls: start loads the bundled PKCS12 key, builds one TLS context that
 * serves it and trusts only its certificate, binds a JDK HttpsServer to a free loopback port and
 * installs the context's socket factory as the process-wide HttpsURLConnection default. Routes are
 * read on every request, so a caller may fill or change the map after start. Each start must be
 * paired with stop or close; until then every HttpsURLConnection in the JVM, this server's or not,
 * trusts this one certificate and nothing else.
 */
package lol.siag.link.testing

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetSocketAddress
import java.security.KeyStore
import java.security.cert.Certificate
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory

/** One canned answer of the local server. */
data class Answer(val status: Int, val headers: Map<String, String> = emptyMap(), val body: String = "")

/**
 * An HTTPS server on 127.0.0.1 that answers each path with its [Answer] (404 otherwise). Its
 * certificate (localhttps.p12, made once with keytool, names 127.0.0.1) is trusted by every
 * HttpsURLConnection until [stop]; hostname checks stay on.
 */
class LocalHttps private constructor(private val server: HttpsServer, private val previous: SSLSocketFactory) : AutoCloseable {
    /**
     * The port is the one the system chose for the port 0 given at creation.
     */
    fun url(path: String) = "https://127.0.0.1:${server.address.port}$path"

    fun stop() {
        // A delay of 0 stops without waiting for exchanges still in progress; the earlier default
        // factory is put back only afterwards.
        server.stop(0)
        HttpsURLConnection.setDefaultSSLSocketFactory(previous)
    }

    override fun close() = stop()

    companion object {
        fun start(routes: Map<String, Answer>): LocalHttps {
            val password = "localhttps".toCharArray()
            val keys = KeyStore.getInstance("PKCS12")
            // The resource is looked up next to this class's package; a missing file fails at once
            // on the !!.
            LocalHttps::class.java.getResourceAsStream("localhttps.p12")!!.use { keys.load(it, password) }
            // A separate, empty trust store gets only the "local" certificate, so the private key
            // never serves as a trust anchor.
            val trusted = KeyStore.getInstance("PKCS12").apply { load(null, null) }
            trusted.setCertificateEntry("local", keys.getCertificate("local") as Certificate)
            val keyManagers = KeyManagerFactory.getInstance("SunX509").apply { init(keys, password) }.keyManagers
            val trustManagers = TrustManagerFactory.getInstance("PKIX").apply { init(trusted) }.trustManagers
            val context = SSLContext.getInstance("TLS").apply { init(keyManagers, trustManagers, null) }
            // Port 0 asks for any free port; a backlog of 0 leaves the queue length to the system.
            val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            server.httpsConfigurator = HttpsConfigurator(context)
            server.createContext("/") { exchange ->
                val answer = routes[exchange.requestURI.path] ?: Answer(404)
                answer.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
                val bytes = answer.body.toByteArray(Charsets.UTF_8)
                // For HttpExchange, -1 means no body at all, while 0 would mean a chunked body; an
                // empty Answer therefore sends no content.
                exchange.sendResponseHeaders(answer.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            server.start()
            // The current default is captured before being replaced, so stop can restore it.
            val previous = HttpsURLConnection.getDefaultSSLSocketFactory()
            HttpsURLConnection.setDefaultSSLSocketFactory(context.socketFactory)
            return LocalHttps(server, previous)
        }
    }
}
