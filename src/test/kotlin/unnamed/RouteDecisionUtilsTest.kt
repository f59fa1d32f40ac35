package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class RouteDecisionUtilsTest {
    @Test
    fun extractHostRejectsEverythingWhileItsSuffixLiteralIsBlank() {
        // Custom rules and route events pass through extractHost; endsWith("") holds for every
        // name, so even a plain domain is rejected, as are blanks, IP literals and bracketed IPv6.
        for (input in listOf(null, " ", "example.com", "https://user@WWW.Example.com:443/path?q#f", "1.2.3.4", "[::1]:80", "localhost")) {
            assertNull(input, RouteDecisionUtils.extractHost(input))
        }
    }

    @Test
    fun addressChecksFailWhileTheOctetSplitLiteralIsBlank() {
        // The DNS probe keeps only servers and answers isPrivateAddress accepts; with the blank
        // split no address parses, so none is accepted.
        assertNull(RouteDecisionUtils.ipv4ToLong("8.8.8.8"))
        assertFalse(RouteDecisionUtils.isPrivateAddress("8.8.8.8", false))
        assertFalse(RouteDecisionUtils.isPrivateAddress("8.8.8.8%wlan0", true))
    }

    @Test
    fun outboundNamesResolveToDirectBlockProxyOrUnknown() {
        assertEquals("direct", RouteDecisionUtils.resolveOutbound(" Direct ", "proxy"))
        assertEquals("block", RouteDecisionUtils.resolveOutbound("proxy", "REJECT"))
        assertEquals("unknown", RouteDecisionUtils.resolveOutbound("dns-remote", null))
        assertEquals("unknown", RouteDecisionUtils.resolveOutbound(null, " "))
        assertEquals("proxy", RouteDecisionUtils.resolveOutbound("node-hk", null))
        assertEquals("block", RouteDecisionUtils.resolveOutboundTag("BLOCK", "x"))
        assertEquals("unknown", RouteDecisionUtils.resolveOutboundTag("node-hk", "example.com"))
    }

    @Test
    fun probePlanPicksTheWinnerAndItsTtl() {
        val both = RouteDecisionUtils.buildProbePlan(true, 40, QuicSummary(true, true, true, 90), "tcp")
        assertEquals(listOf(RouteChoice.BOTH, 40, 90, 1209600000, "http", "none"),
            listOf(both.winner, both.rttDirectMs, both.rttProxyMs, both.ttlMs, both.probeKind, both.err))
        // An out-of-range direct RTT counts as unmeasured.
        val proxy = RouteDecisionUtils.buildProbePlan(true, 9000, QuicSummary(true, true, false, 120), "tcp")
        assertEquals(listOf(RouteChoice.PROXY, null, 120, "tls"), listOf(proxy.winner, proxy.rttDirectMs, proxy.rttProxyMs, proxy.probeKind))
        val neither = RouteDecisionUtils.buildProbePlan(false, null, QuicSummary(false, false, false, null), "http")
        assertEquals(listOf(RouteChoice.NEITHER, 7200000, "tcp", "tls"), listOf(neither.winner, neither.ttlMs, neither.probeKind, neither.err))
        assertEquals("dns", RouteDecisionUtils.errorTagFor(RouteChoice.NEITHER, "timeout", "dns"))
        assertEquals("none", RouteDecisionUtils.errorTagFor(RouteChoice.PROXY, "dns", "dns"))
    }
}
