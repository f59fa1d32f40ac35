/*
 * Checks SiagVpnService against the config ActiveConfig writes. Each test writes a config for a
 * profile and connects through the base class. It then compares what ShadowTunBuilder recorded,
 * the published VpnRuntime phase and the LibboxController server with what the config or a stop
 * should produce. Between a stop and the next connect the tests wait for the service to stop
 * itself. The last test covers a config the core rejects and a deleted config, where no server
 * stays up.
 */
package lol.siag.link.vpn

import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Connect, per-app routing, stop, and a start that cannot run. */
class SiagVpnServiceTest : VpnTestBase() {
    /**
     * The file ActiveConfig.writeConfig writes; it is read back to compare with the builder and
     * written by hand in the last test.
     */
    private val configFile get() = File(app.filesDir, "siaglink/config.json")

    @Test
    fun connectHandshakesGoesForegroundAndBuildsTheTunFromTheConfig() {
        ActiveConfig.writeConfig(app, profile(), nodes)
        // The expected TUN settings come from the written config's tun inbound, so the test does
        // not repeat its values.
        val tun = Json.parseToJsonElement(configFile.readText()).jsonObject.getValue("inbounds").jsonArray
            .map { it.jsonObject }.first { it.getValue("type").jsonPrimitive.content == "tun" }

        connect()

        // Only these two phases are kept, so other phases published in between do not matter, but
        // these two must come in this order.
        assertEquals(listOf("握手中", "已连接"), phases.map { it.detail }.filter { it == "握手中" || it == "已连接" })
        assertEquals(VpnPhase(ConnStatus.CONNECTED, "已连接"), VpnRuntime.phase.value)
        // The foreground notification has to be posted on the service's own channel.
        assertEquals(SiagVpnService.CHANNEL_ID, shadowOf(service).lastForegroundNotification.channelId)
        val built = ShadowTunBuilder.last!!
        assertEquals(tun.getValue("mtu").jsonPrimitive.int, built.mtu)
        assertEquals(tun.getValue("address").jsonArray.map { it.jsonPrimitive.content }, built.addresses)
        // Full IPv4 and IPv6 default routes are expected.
        assertEquals(listOf("0.0.0.0/0", "::/0"), built.routes)
        assertEquals(tun.getValue("dns_address").jsonArray.map { it.jsonPrimitive.content }, built.dns)
    }

    @Test
    fun perAppAllowAndDisallowReachTheTunBuilder() {
        ActiveConfig.writeConfig(app, profile("allow", listOf("com.a", "com.b")), nodes)
        connect()
        assertEquals(listOf("com.a", "com.b"), ShadowTunBuilder.last!!.allowed)
        assertTrue(ShadowTunBuilder.last!!.disallowed.isEmpty())

        SiagVpnService.stop(app)
        // The next connect builds a fresh service instance, so the old one is first left to stop
        // itself.
        waitFor { shadowOf(service).isStoppedBySelf }
        ActiveConfig.writeConfig(app, profile("disallow", listOf("com.a")), nodes)
        connect()
        // In disallow mode the list begins with the app's own package, ahead of the profile's
        // packages.
        assertEquals(listOf("lol.siag.link", "com.a"), ShadowTunBuilder.last!!.disallowed)
        assertTrue(ShadowTunBuilder.last!!.allowed.isEmpty())
    }

    @Test
    fun stopClosesTheTunAndLibboxAndEndsTheService() {
        ActiveConfig.writeConfig(app, profile(), nodes)
        connect()
        // Captured before stop, since stop clears LibboxController.state.server.
        val core = server
        val tun = ShadowTunBuilder.last!!.tun!!

        SiagVpnService.stop(app)
        waitFor { shadowOf(service).isStoppedBySelf }

        // An invalid descriptor shows that the TUN the service established was closed.
        assertFalse(tun.fileDescriptor.valid())
        assertFalse(core.isServiceRunning)
        assertNull(LibboxController.state.server)
        assertTrue(shadowOf(service).isForegroundStopped)
        assertEquals(VpnPhase(ConnStatus.DISCONNECTED, "未连接"), VpnRuntime.phase.value)
    }

    @Test
    fun aConnectWhileTheStopIsStillQueuedKeepsTheService() {
        ActiveConfig.writeConfig(app, profile(), nodes)
        connect()
        val before = server
        // Holding the state lock keeps the stop's teardown queued while the user connects again.
        synchronized(LibboxController.state.lock) {
            SiagVpnService.stop(app)
            SiagVpnService.start(app)
            // The new start intent reaches the same service instance with startId 2 while the
            // teardown is still held back by the lock.
            service.onStartCommand(shadowOf(app).nextStartedService, 0, 2)
        }
        // The wait ends on either outcome, so a wrong stop fails on the assertions below instead
        // of timing out; the server has to be a new instance, not the one from before.
        waitFor { shadowOf(service).isStoppedBySelf || (LibboxController.state.server.let { it != null && it !== before } && VpnRuntime.phase.value.status == ConnStatus.CONNECTED) }
        assertFalse(shadowOf(service).isStoppedBySelf)
        assertEquals(VpnPhase(ConnStatus.CONNECTED, "已连接"), VpnRuntime.phase.value)
    }

    @Test
    fun aConfigTheCoreRejectsOrNoConfigShowsTheCodesMessageAndLeavesNothingRunning() {
        configFile.parentFile!!.mkdirs()
        // A config whose inbounds list is empty, which the core's check refuses with the message
        // asserted below.
        configFile.writeText("""{"inbounds":[],"outbounds":[{"type":"direct"}]}""")
        connect()
        assertEquals(VpnPhase(ConnStatus.ERROR, "check config: missing or empty \"inbounds\""), VpnRuntime.phase.value)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertNull(LibboxController.state.server)
        // No TUN was established, since ShadowTunBuilder.last is set only in establish().
        assertNull(ShadowTunBuilder.last)

        // Second case: with no config file at all, the service reports the import message and
        // stops.
        configFile.delete()
        connect()
        assertEquals(VpnPhase(ConnStatus.ERROR, "没有配置，请先导入订阅"), VpnRuntime.phase.value)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertNull(LibboxController.state.server)
    }
}
