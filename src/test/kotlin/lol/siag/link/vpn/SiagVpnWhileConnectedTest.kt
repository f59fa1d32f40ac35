/*
 * Connects with a fixed profile, then plays libbox's side of the platform interface: network
 * changes, DNS lookups, connection-owner queries, notifications, traffic and connection events.
 * Calls go through the CommandServer and SiagPlatformInterface that the controller holds once
 * connected. The shadows of ConnectivityManager, DnsResolver and the TUN builder supply or capture
 * what the platform would. Results are read back from the server, the service, the notification
 * manager and RouteLearner's shared state.
 */
package lol.siag.link.vpn

import android.app.Notification
import android.app.NotificationManager
import io.nekohasekai.libbox.Connection
import io.nekohasekai.libbox.ConnectionEvent
import io.nekohasekai.libbox.ExchangeContext
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.libbox.StringIterator
import java.io.File
import java.net.InetAddress
import java.net.NetworkInterface
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers.getField
import unnamed.RouteLearner

/** What libbox asks of the platform while connected. */
class SiagVpnWhileConnectedTest : VpnTestBase() {
    /** A host interface, so that its name has a kernel index. */
    private val host = NetworkInterface.getNetworkInterfaces().toList().first { it.isLoopback }
    /**
     * The platform object libbox was started with, cast to reach findConnectionOwner and
     * interfaces.
     */
    private val platform get() = LibboxController.state.platformInterface as SiagPlatformInterface

    /**
     * Each test connects with the same profile and nodes.
     */
    @Before
    fun writeConfig() {
        ActiveConfig.writeConfig(app, profile(), nodes)
    }

    @Test
    fun aNewDefaultNetworkReachesLibboxAndBecomesTheUnderlyingNetwork() {
        connect()
        // Before any network is known, the server holds no default interface name.
        assertEquals("", server.defaultInterfaceName)

        val wifi = addWifi(100, host.name)
        // The test fires onAvailable itself on every callback the service registered.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(wifi) }

        assertEquals(host.name, server.defaultInterfaceName)
        // The index is the host's kernel index for that name, which is why a real loopback
        // interface is used.
        assertEquals(host.index, server.defaultInterfaceIndex)
        assertEquals(wifi, service.underlyingNetwork())
    }

    @Test
    fun dnsLookupsGoOverTheUnderlyingNetworkAndACancelledOneFails() {
        // Here the Wi-Fi network exists before connect, so it is already the underlying network
        // when the lookup is sent.
        val wifi = addWifi(100, host.name)
        connect()

        val answered = ExchangeContext()
        // dnsLookup blocks until it is answered or cancelled, so it runs on its own thread; the
        // padded, dot-ended name must arrive in the question as example.com.
        val asking = thread { server.dnsLookup(answered, "ip4", " example.com. ") }
        val question = ShadowAskedDns.asked.poll(5, TimeUnit.SECONDS)!!
        assertEquals(wifi, question.network)
        assertEquals("example.com", question.domain)
        // The answer is delivered on the executor the question carried, with rcode 0.
        question.executor.execute { question.callback.onAnswer(listOf(InetAddress.getByName("203.0.113.7")), 0) }
        asking.join(5_000)
        assertEquals("203.0.113.7", answered.success)

        val cancelled = ExchangeContext()
        val waiting = thread { server.dnsLookup(cancelled, "ip", "example.org") }
        val dropped = ShadowAskedDns.asked.poll(5, TimeUnit.SECONDS)!!
        // Cancelling the context must reach the resolver's CancellationSignal; the shadow never
        // answers, so this lookup can only end through the cancel.
        cancelled.cancel()
        assertTrue(dropped.signal!!.isCanceled)
        waiting.join(15_000)
        // A cancelled lookup ends with SERVFAIL as its error code.
        assertEquals(UnderlyingDnsTransport.SERVFAIL, cancelled.errorCode)
    }

    @Test
    fun connectionOwnersAreTheUidsPackagesAndInterfacesCarryTheirType() {
        addWifi(100, host.name)
        connect()
        shadowOf(app.packageManager).setPackagesForUid(10123, "com.a", "com.a.helper")
        // Owner lookups in the shadow answer this uid, which the package manager maps to two
        // packages.
        ShadowOwnerConnectivity.ownerUid = 10123

        // 6 is the IP protocol number for TCP.
        val owner = platform.findConnectionOwner(6, "172.19.0.1", 40000, "203.0.113.7", 443)!!
        // Fields of the returned libbox objects are read by reflection.
        val packages = getField<StringIterator>(owner, "androidPackageNames")
        assertEquals(listOf("com.a", "com.a.helper"), generateSequence { if (packages.hasNext()) packages.next() else null }.toList())

        val interfaces = platform.interfaces
        // Drains the iterator into a map from interface name to libbox interface type.
        val listed = generateSequence { if (interfaces.hasNext()) interfaces.next() else null }
            .associate { getField<String>(it, "name") to getField<Int>(it, "type") }
        assertEquals(Libbox.InterfaceTypeWIFI, listed[host.name])
    }

    @Test
    fun aLibboxNotificationIsShownAndTrafficReachesTheService() {
        // 1500 bytes are placed in the TUN file for the core to read.
        ShadowTunBuilder.packets = ByteArray(1500)
        connect()

        server.pushNotification("SiagLink", "出站已切换到 Osaka")
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(SiagVpnService.NOTIFICATION_ID)
        assertEquals("出站已切换到 Osaka", shown.extras.getString(Notification.EXTRA_TEXT))

        // The service's uplink counter reaches the packet size once the core has read them.
        waitFor { service.uplink == 1500L }
    }

    @Test
    fun connectionEventsReachRouteLearnerWhichLearnsNothingWhileOff() {
        connect()
        // Events are pushed only once the status client exists.
        waitFor { LibboxController.statusClient != null }
        val connection = Connection().apply {
            domain = "www.example.com"; inbound = "tun-in"; inboundType = "tun"; outbound = "proxy"; outboundType = "selector"; id = "c1"
        }
        // SiagStatusHandler hands new/update events to queueLearnDomain and every event to
        // recordConnection; nothing turns learnEnabled on, so both return at once.
        server.pushConnectionEvents(listOf(ConnectionEvent(0, connection), ConnectionEvent(2, connection)))
        // Learning stays off, so no queue entry, key, mapping, worker or database file appears.
        assertFalse(RouteLearner.learnEnabled.get())
        assertTrue(RouteLearner.pendingDomains.isEmpty() && RouteLearner.reportedKeys.isEmpty() && RouteLearner.domainOutbound.isEmpty())
        assertFalse(RouteLearner.workerScheduled.get())
        assertFalse(File(app.filesDir, "siaglink/learned_routes.db").exists())
    }
}
