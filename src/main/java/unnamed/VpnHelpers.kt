/*
 * Collects network helpers for a VPN service: a parallel connectivity probe, small HTTP reads over
 * raw sockets, binding a UDP socket to a chosen network, error labelling and clamped millisecond
 * timing. probeConnectivity runs a DNS probe and a QUIC probe on a pool of its own, folds both
 * outcomes into a route plan through RouteDecisionUtils and returns it as a ProbeDecision that
 * also carries each probe's protocol and error. The socket readers take one byte per read, so they
 * consume nothing past the header block or the status line. bindDatagramSocket uses
 * fileDescriptorInt only on its fallback path, and both timing helpers cap their results at 8000
 * ms.
 */
package unnamed

import android.net.Network
import android.os.ParcelFileDescriptor
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.FileDescriptor
import java.net.DatagramSocket
import java.net.Socket
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException
import javax.net.ssl.SSLSocket
import lol.siag.link.vpn.SiagVpnService

abstract class VpnHelpers {

    companion object {

        /**
         * Both probes start together, but the two waits run one after the other. If the DNS wait
         * uses its full 8400 ms, the QUIC probe has already run that long and then gets up to 8400
         * ms more, so a call can take about 16.8 s in the worst case. A cast error or an exception
         * thrown inside a probe ends up in the same timeout result as a real timeout.
         */
        @JvmStatic
        fun probeConnectivity(
            service: SiagVpnService,
            pluginSpecState: String,
        ): ProbeDecision {
            val unit = TimeUnit.MILLISECONDS
            val isIpv6 = AddressUtils.isIpv6(pluginSpecState)
            val execService = Executors.newFixedThreadPool(2)
            try {
                val dnsFuture = execService.submit(DnsProbeTask(service, pluginSpecState, isIpv6))
                val quicFuture = execService.submit(QuicProbeTask(pluginSpecState))
                // A failed or timed-out probe is cancelled and replaced by a "timeout" result.
                val dnsResult = runCatching {
                    dnsFuture.get(8400L, unit) as DnsProbeResult
                }.getOrElse {
                    dnsFuture.cancel(true)
                    DnsProbeResult(false, null, "timeout", "tcp", "tcp")
                }
                val quicResult = runCatching {
                    quicFuture.get(8400L, unit) as QuicProbeResult
                }.getOrElse {
                    quicFuture.cancel(true)
                    QuicProbeResult(false, false, false, null, "timeout", "tcp")
                }
                val quic = QuicSummary(quicResult.success, quicResult.handshakeOk, quicResult.responseOk, quicResult.detail)
                val plan = RouteDecisionUtils.buildProbePlan(
                    dnsResult.success,
                    dnsResult.detail,
                    quic,
                    dnsResult.transport
                )
                val errorTag =
                    RouteDecisionUtils.errorTagFor(plan.winner, dnsResult.error, quicResult.error)
                return ProbeDecision(
                    plan.winner,
                    plan.rttDirectMs,
                    plan.rttProxyMs,
                    plan.ttlMs.toLong(),
                    plan.probeKind,
                    errorTag,
                    dnsResult.protocol,
                    quicResult.protocol,
                    dnsResult.error,
                    quicResult.error
                )
            } finally {
                // A new pool is made for each call. shutdownNow interrupts any probe still running
                // and stops the pool from taking more work, on both the return path and the
                // exception path.
                execService.shutdownNow()
            }
        }

        // Reads byte by byte until the blank line ending the headers, EOF or 4096 bytes.
        @JvmStatic
        fun readHttpHeaders(socket: Socket): String {
            val inputStream = socket.getInputStream()
            val stream = ByteArrayOutputStream()
            val buffer = ByteArray(1)
            var state = 0
            while (stream.size() < 4096 && inputStream.read(buffer) >= 0) {
                stream.write(buffer, 0, 1)
                val b = buffer[0].toInt()
                state = when {
                    state == 0 && b == 13 -> 1
                    state == 1 && b == 10 -> 2
                    state == 2 && b == 13 -> 3
                    state == 3 && b == 10 -> return stream.toString(Charsets.UTF_8)
                    b == 13 -> 1
                    else -> 0
                }
            }
            return stream.toString(Charsets.UTF_8)
        }

        // Sends a generate_204 request and checks that an HTTP status line comes back.
        @JvmStatic
        fun probeGenerate204(socket: SSLSocket, host: String, timeoutMs: Int): Boolean {
            // Below 200 ms nothing is sent. Longer timeouts are capped at 800 for the read, so
            // 5000 gives 800 and 300 stays 300. Any reply whose first line starts with "HTTP/"
            // counts as success whatever its status code, and any exception, including a read
            // timeout, yields false.
            if (timeoutMs >= 200) {
                try {
                    socket.soTimeout = if (timeoutMs > 800) 800 else timeoutMs
                    val request = "GET /generate_204 HTTP/1.1\r\nHost: " + host + "\r\nConnection: close\r\n\r\n"
                    val outputStream = socket.outputStream
                    outputStream.write(request.toByteArray(Charsets.UTF_8))
                    socket.outputStream.flush()
                    return readStatusLine(socket).startsWith("HTTP/")
                } catch (e: Exception) {
                    return false
                }
            }
            return false
        }

        /**
         * Stops at the first LF, which is not kept, and drops CR bytes wherever they appear. The
         * text is cut at 256 bytes or at EOF, so "HTTP/1.1 204\r\n" yields "HTTP/1.1 204".
         */
        @JvmStatic
        fun readStatusLine(socket: SSLSocket): String {
            val inputStream = socket.inputStream
            val stream = ByteArrayOutputStream()
            val buffer = ByteArray(1)
            while (stream.size() < 256 && inputStream.read(buffer) >= 0) {
                val b = buffer[0].toInt()
                if (b == 10) {
                    break
                }
                if (b != 13) {
                    stream.write(buffer, 0, 1)
                }
            }
            return stream.toString(Charsets.UTF_8)
        }

        // Protects the socket from the VPN and binds it to the network, falling back to its raw descriptor.
        @JvmStatic
        fun bindDatagramSocket(service: SiagVpnService, network: Network, socket: DatagramSocket): Boolean {
            // protect runs before any bind attempt, and its result has no effect on the return
            // value.
            service.protect(socket)
            val bound = runCatching { network.bindSocket(socket) }
            if (bound.isSuccess) {
                return true
            }
            return runCatching {
                // adoptFd wraps the socket's own descriptor, and detachFd in the finally block
                // releases it again, so the wrapper never closes a descriptor the socket still
                // owns. Any failure here, including the reflection in fileDescriptorInt, gives
                // false.
                val descriptor = ParcelFileDescriptor.adoptFd(fileDescriptorInt(socket))
                try {
                    network.bindSocket(descriptor.fileDescriptor)
                } finally {
                    descriptor.detachFd()
                }
                true
            }.getOrDefault(false)
        }

        /**
         * The checks run in order, so an UnknownHostException is "dns" even if its message
         * mentions a timeout. The message falls back to the cause's message and is lowercased with
         * Locale.ROOT. Anything unmatched, such as an IOException with no message, is labelled
         * "timeout".
         */
        @JvmStatic
        fun classifyNetworkError(err: Exception): String {
            val msg = (err.message ?: err.cause?.message).orEmpty().lowercase(Locale.ROOT)
            return when {
                err is UnknownHostException -> "dns"
                err is SSLException || err.cause is SSLException -> "tls"
                msg.contains("reset") || msg.contains("refused") || msg.contains("rst") -> "rst"
                err is SocketTimeoutException || msg.contains("timed out") || msg.contains("timeout") -> "timeout"
                else -> "timeout"
            }
        }

        /**
         * A deadline that has already passed gives 1, never 0 or less. 2.5 s remaining gives 2500,
         * and the result is at most 8000.
         */
        @JvmStatic
        fun remainingTimeoutMillis(deadlineNanos: Long): Int =
            ((deadlineNanos - System.nanoTime()) / 1_000_000L).coerceIn(
                1L,
                8000L
            ).toInt()

        /**
         * Clamped to 0..8000, so a start time in the future reads as 0.
         */
        @JvmStatic
        fun elapsedMillisSince(startedAt: Long): Int =
            ((System.nanoTime() - startedAt) / 1_000_000).coerceIn(0L, 8_000L).toInt()

        /**
         * Looks up a public method named getFileDescriptor$ on the runtime class, then reads
         * FileDescriptor's private descriptor field. Either step throws if the member is missing
         * or cannot be accessed.
         */
        @JvmStatic
        fun fileDescriptorInt(closeable: Closeable): Int {
            val o = closeable.javaClass.getMethod("getFileDescriptor\$").invoke(closeable)
            val descriptor = o as FileDescriptor
            val declaredField = FileDescriptor::class.java.getDeclaredField("descriptor")
            declaredField.isAccessible = true
            return declaredField.getInt(descriptor)
        }
    }
}
