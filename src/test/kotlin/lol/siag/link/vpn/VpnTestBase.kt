/*
 * Base class for the VPN tests. connect() goes the app's way: the companion start records an
 * intent, and Robolectric builds the service from it and delivers startCommand. waitFor then polls
 * until the service is connected or has stopped itself. Before each test the connectivity
 * networks, the TUN shadow and the published phase are reset, and a collector starts appending
 * phases to phases. After each test a stop runs, and the base waits for the server and the service
 * to end.
 */
package lol.siag.link.vpn

import android.app.Application
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import androidx.test.core.app.ApplicationProvider
import io.nekohasekai.libbox.CommandServer
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import lol.siag.link.core.model.CustomRule
import lol.siag.link.core.model.ProxyNode
import lol.siag.link.core.profile.StoredProfile
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

/** Connects SiagVpnService the way the app does (companion start, then the started intent) and waits for its thread. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowTunBuilder::class, ShadowTunDescriptor::class, ShadowAskedDns::class, ShadowOwnerConnectivity::class])
abstract class VpnTestBase {
    val app: Application = ApplicationProvider.getApplicationContext()
    val cm: ConnectivityManager = app.getSystemService(ConnectivityManager::class.java)!!
    /**
     * Copy-on-write, since the collector adds from whichever thread publishes while the test
     * thread reads.
     */
    val phases = CopyOnWriteArrayList<VpnPhase>()
    /**
     * Unconfined runs the collector on the publishing thread, with no dispatcher of its own.
     */
    private val watch = CoroutineScope(Dispatchers.Unconfined)
    lateinit var service: SiagVpnService

    val nodes = listOf(
        ProxyNode("Tokyo", "192.0.2.10", 443, "11111111-2222-3333-4444-555555555555", security = "tls"),
        ProxyNode("Osaka", "192.0.2.11", 8443, "66666666-7777-8888-9999-000000000000", security = "tls"),
    )

    /**
     * Only the per-app mode and package list vary; the other positional values are the same for
     * every test, with Osaka as the chosen node.
     */
    fun profile(perAppMode: String = "all", packages: List<String> = emptyList()) = StoredProfile(
        "https://s.example", "", 0L, "", null, "smart", "manual", "Osaka", "", "", perAppMode, packages, false,
        emptyList<String>(), true, true, emptyList<CustomRule>(),
    )

    /**
     * Cast without a null check, so reading it while no server is running throws.
     */
    val server get() = LibboxController.state.server as CommandServer

    @Before
    fun resetBus() {
        shadowOf(cm).clearAllNetworks()
        ShadowTunBuilder.last = null
        ShadowTunBuilder.packets = ByteArray(0)
        VpnRuntime.publish(ConnStatus.DISCONNECTED, "未连接")
        // Started after the disconnected phase is published, so collection begins from that phase.
        watch.launch { VpnRuntime.phase.collect { phases += it } }
    }

    @After
    fun stopService() {
        SiagVpnService.stop(app)
        // isInitialized covers tests that never connected, where only the server has to be gone.
        waitFor { LibboxController.state.server == null && (!::service.isInitialized || shadowOf(service).isStoppedBySelf) }
        watch.cancel()
    }

    fun connect(): SiagVpnService {
        SiagVpnService.start(app)
        val intent = shadowOf(app).nextStartedService
        // startCommand(0, 1) delivers the intent as a first start, and get() returns the service
        // instance.
        service = Robolectric.buildService(SiagVpnService::class.java, intent).create().startCommand(0, 1).get()
        // Returns on either outcome, so tests of failed starts can assert on the error phase.
        waitFor { VpnRuntime.phase.value.status == ConnStatus.CONNECTED || shadowOf(service).isStoppedBySelf }
        return service
    }

    /** A Wi-Fi network with internet on the given (host) interface. */
    fun addWifi(id: Int, ifName: String): Network {
        val network = ShadowNetwork.newInstance(id)
        shadowOf(cm).addNetwork(network, ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(network, caps)
        // The interface name comes from the link properties, so the service sees the host
        // interface.
        shadowOf(cm).setLinkProperties(network, LinkProperties().apply { interfaceName = ifName })
        return network
    }

    /**
     * Polls every 10 ms and fails with IllegalStateException "timed out" after 5 seconds.
     */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }
}
