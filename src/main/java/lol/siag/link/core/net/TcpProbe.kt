/*
 * Times a single TCP connect to host and port, returning whole milliseconds, or null for a bad
 * port, blank host, timeout or any failure.
 */
package lol.siag.link.core.net

import java.net.InetSocketAddress
import java.net.Socket

object TcpProbe {
    fun measure(host: String, port: Int, timeoutMs: Int = 4000): Long? {
        if (port !in 1..65535 || host.isBlank()) return null
        // The timer starts before InetSocketAddress is built, so host name resolution counts
        // toward the result.
        val started = System.nanoTime()
        return try {
            Socket().use { socket ->
                socket.connect(InetSocketAddress(host, port), timeoutMs)
            }
            (System.nanoTime() - started) / 1_000_000
        } catch (e: Exception) {
            null
        }
    }
}
