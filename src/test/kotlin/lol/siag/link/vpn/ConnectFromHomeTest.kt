/*
 * Drives the home screen end to end under Robolectric. It seeds the app through AppHarness, taps
 * the connect label and answers the VPN consent request the activity started. It then builds and
 * starts SiagVpnService by hand from the intent the application recorded, since Robolectric
 * records started services instead of running them. The first test follows the status to connected
 * and back after tapping stop. The second refuses consent and checks that no service was started
 * and the status stayed disconnected.
 */
package lol.siag.link.vpn

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import lol.siag.link.testing.AppHarness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService

/**
 * ShadowTunBuilder and ShadowTunDescriptor replace the VPN builder and its descriptor, so the
 * service can establish a TUN on the JVM.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1000dp", shadows = [ShadowTunBuilder::class, ShadowTunDescriptor::class])
class ConnectFromHomeTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun stop() {
        SiagVpnService.stop(AppHarness.context)
        VpnRuntime.publish(ConnStatus.DISCONNECTED, "未连接")
    }

    @Test
    fun connectShowsTheStatusAndStopReturnsToDisconnected() {
        AppHarness.seed()
        val scenario = AppHarness.launch()
        // Connect is tapped only after the seeded config file exists, so the start path has a
        // config to read.
        AppHarness.until(compose) { AppHarness.configFile.isFile }
        compose.onNodeWithText("连接").performClick()
        scenario.onActivity { activity ->
            val asked = shadowOf(activity).nextStartedActivityForResult
            // Answering RESULT_OK to the consent request is what lets the app go on to start the
            // service.
            shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null)
        }
        val started = shadowOf(AppHarness.context as android.app.Application).nextStartedService
        assertEquals(SiagVpnService::class.java.name, started?.component?.className)
        // Flags 0 and startId 1 deliver the recorded intent as a first start.
        Robolectric.buildService(SiagVpnService::class.java, started).create().startCommand(0, 1)
        AppHarness.until(compose) { AppHarness.state(scenario).status == ConnStatus.CONNECTED }
        AppHarness.shows(compose, "已连接")
        AppHarness.shows(compose, "停止")
        assertEquals(9000, ShadowTunBuilder.last!!.mtu)

        compose.onNodeWithText("停止").performClick()
        // Waiting for LibboxController to drop its server as well makes sure the teardown
        // finished, not just the status shown.
        AppHarness.until(compose) { AppHarness.state(scenario).status == ConnStatus.DISCONNECTED && LibboxController.state.server == null }
        AppHarness.shows(compose, "连接")
    }

    @Test
    fun refusedConsentShowsTheMessageAndStartsNothing() {
        AppHarness.seed()
        // A non-null prepare result makes the app ask for consent, which the test then cancels.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.SETUP_VPN"))
        val scenario = AppHarness.launch()
        compose.onNodeWithText("连接").performClick()
        scenario.onActivity { activity ->
            val asked = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null)
        }
        compose.onNodeWithText("VPN 授权已失效，未能建立 TUN").assertExists()
        // With consent refused, the application must have recorded no started service at all.
        assertNull(shadowOf(AppHarness.context as android.app.Application).nextStartedService)
        assertEquals(ConnStatus.DISCONNECTED, AppHarness.state(scenario).status)
    }
}
