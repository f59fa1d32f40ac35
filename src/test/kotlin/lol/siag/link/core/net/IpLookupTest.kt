/*
 * Checks IpLookup against the real mainland CIDR list shipped in the app's assets. Each lookup is
 * reduced by brief() to its query, region label, suggested outbound and proposed rule, so one list
 * comparison covers the whole result. Domain lookups take an injected resolver lambda in place of
 * DNS, and the absence of a resolver or a throwing one are both tested.
 */
package lol.siag.link.core.net

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test

class IpLookupTest {
    /**
     * The path is relative, so the tests only find the list when run with the module root as the
     * working directory.
     */
    private val geo = CnGeoIp.parse(File("src/main/assets/geoip/cn-cidr.txt").readText())

    private fun brief(r: IpLookupResult) = listOf(r.query, r.regionLabel, r.suggestedOutbound, r.ruleKind, r.ruleValue)

    @Test
    fun ipInputGetsRegionAndCidrRule() {
        // Surrounding spaces are trimmed; an IPv4 address becomes a /32 cidr rule, and "大陆"
        // (mainland) suggests direct.
        val cn = IpLookup.lookup(" 114.114.114.114 ", geo)
        assertEquals(listOf("114.114.114.114", "大陆", "direct", "ip_cidr", "114.114.114.114/32"), brief(cn))
        assertEquals(listOf("114.114.114.114" to "大陆"), cn.addresses)
        // A URL is stripped to its host, so scheme, port and path never reach the rule.
        assertEquals(listOf("8.8.8.8", "国外", "proxy", "ip_cidr", "8.8.8.8/32"), brief(IpLookup.lookup("https://8.8.8.8:443/dns", geo)))
        // A bracketed IPv6 with port comes back in lower-case compressed form as a /128 rule.
        assertEquals(listOf("240e::1", "大陆", "direct", "ip_cidr", "240e::1/128"), brief(IpLookup.lookup("[240E:0::1]:80", geo)))
        assertEquals("内网", IpLookup.lookup("192.168.1.1", geo).regionLabel)
        assertEquals("内网", IpLookup.lookup("::ffff:10.0.0.1", geo).regionLabel)
    }

    @Test
    fun domainInputGetsSuffixRuleAndSummary() {
        // Resolved addresses that do not parse ("junk") are dropped; one mainland and one foreign
        // answer give "混合" (mixed) while still suggesting direct, and a domain proposes a
        // domain_suffix rule on the lower-cased host.
        val r = IpLookup.lookup("WWW.Example.com", geo) { listOf("223.5.5.5", "8.8.8.8", "junk") }
        assertEquals(listOf("www.example.com", "混合", "direct", "domain_suffix", "www.example.com"), brief(r))
        assertEquals(listOf("223.5.5.5" to "大陆", "8.8.8.8" to "国外"), r.addresses)
        // An IPv6 answer carrying a %eth0 scope id is still parsed and classed as foreign, and a
        // non-ASCII domain is accepted.
        assertEquals("国外", IpLookup.lookup("例子.com", geo) { listOf("2001:db8::1%eth0") }.regionLabel)
    }

    @Test
    fun badInputAndResolverErrorsGiveMessages() {
        assertEquals("请输入 IP 或域名", IpLookup.lookup("", geo).error)
        assertEquals("请输入 IP 或域名", IpLookup.lookup("not a host!!", geo).error)
        // With no resolver passed, a domain yields no addresses and so the "no IP resolved" error.
        assertEquals("域名没有解析到 IP", IpLookup.lookup("example.com", geo).error)
        val thrown = IpLookup.lookup("example.com", geo) { throw IllegalStateException("timeout\ndetails") }
        // Only the first line of the exception message is expected in the result that failed()
        // builds.
        assertEquals(failed("timeout"), thrown)
    }
}
