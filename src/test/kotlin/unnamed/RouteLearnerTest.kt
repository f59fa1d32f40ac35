package unnamed

import java.io.File
import lol.siag.link.vpn.SiagVpnService
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RouteLearnerTest {
    @Test
    fun connectionEventsReturnAtOnceWhileLearningIsOff() {
        // SiagStatusHandler hands each tunnel connection to these two entry points. Nothing turns
        // learnEnabled on, so neither queues a host, records a route nor opens the route database.
        val service = Robolectric.buildService(SiagVpnService::class.java).get()
        assertFalse(RouteLearner.learnEnabled.get())
        RouteLearner.queueLearnDomain(service, "www.example.com")
        RouteLearner.recordConnection(service, "www.example.com", "tun-in", "tun", "proxy", "proxy",
            "com.android.vending", "rule", "closed", "c1", "", 0L, 0L)
        assertTrue(RouteLearner.pendingDomains.isEmpty())
        assertFalse(RouteLearner.workerScheduled.get())
        assertNull(RouteLearner.vpnService)
        assertTrue(RouteLearner.domainOutbound.isEmpty() && RouteLearner.appOutbound.isEmpty())
        assertTrue(RouteLearner.reportedKeys.isEmpty())
        assertFalse(File(service.filesDir, "siaglink/learned_routes.db").exists())
    }
}
