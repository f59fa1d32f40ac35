/*
 * Turns typed text into a region, a suggested outbound and a routing rule. An IP literal is
 * located directly and gives an ip_cidr rule. Other text must pass asciiDomain; it is then
 * resolved through the injected resolver, each answer is located, and the regions are combined
 * into a domain_suffix rule. Empty input, resolver exceptions and empty answers are returned
 * through failed rather than thrown.
 */
package lol.siag.link.core.net

object IpLookup {
    fun lookup(
        raw: String,
        geo: CnGeoIp,
        resolve: (String) -> List<String> = { emptyList() },
    ): IpLookupResult {
        val query = normalizeQuery(raw)
        if (query.isEmpty()) return failed("请输入 IP 或域名")
        parseIp(query)?.let { ip ->
            val region = geo.locate(canonicalIp(ip.unmapV4()))
            if (region == IpRegion.INVALID) return failed("IP 无效")
            return IpLookupResult(
                query = canonicalIp(ip.unmapV4()),
                regionLabel = region.label,
                suggestedOutbound = suggest(listOf(region)),
                ruleKind = "ip_cidr",
                ruleValue = cidrFor(ip),
                addresses = listOf(canonicalIp(ip.unmapV4()) to region.label),
            )
        }
        val domain = asciiDomain(query) ?: return failed("请输入 IP 或域名")
        val resolved = try {
            resolve(domain)
        } catch (e: Exception) {
            // Only the first line of the message is shown, capped at 120 characters; a null
            // message falls back to a fixed text.
            return failed(e.message?.lineSequence()?.firstOrNull()?.take(120) ?: "域名解析失败")
        }
        // Answers that do not parse as an IP are dropped, while INVALID regions are kept for
        // suggest and summarize to filter.
        val addresses = resolved.mapNotNull { host ->
            // Strip an IPv6 zone id before parsing
            parseIp(host.substringBefore('%'))?.let { ip ->
                val shown = canonicalIp(ip.unmapV4())
                shown to geo.locate(shown)
            }
        }
        if (addresses.isEmpty()) return failed("域名没有解析到 IP")
        val regions = addresses.map { it.second }
        return IpLookupResult(
            query = domain,
            regionLabel = summarize(regions),
            suggestedOutbound = suggest(regions),
            ruleKind = "domain_suffix",
            ruleValue = domain,
            addresses = addresses.map { it.first to it.second.label },
        )
    }

    /**
     * Proxy only when some region is usable and every usable one is OVERSEAS, so [OVERSEAS,
     * INVALID] gives proxy and [OVERSEAS, MAINLAND] gives direct.
     */
    fun suggest(regions: List<IpRegion>): String {
        val useful = regions.filter { it != IpRegion.INVALID }
        return if (useful.isNotEmpty() && useful.all { it == IpRegion.OVERSEAS }) "proxy" else "direct"
    }

    /**
     * Check order matters: all-PRIVATE keeps its own label, [MAINLAND, PRIVATE] counts as
     * mainland, and [OVERSEAS, PRIVATE] falls to mixed.
     */
    fun summarize(regions: List<IpRegion>): String {
        val useful = regions.filter { it != IpRegion.INVALID }
        return when {
            useful.isEmpty() -> IpRegion.INVALID.label
            useful.all { it == IpRegion.PRIVATE } -> IpRegion.PRIVATE.label
            useful.all { it == IpRegion.OVERSEAS } -> IpRegion.OVERSEAS.label
            useful.all { it == IpRegion.MAINLAND || it == IpRegion.PRIVATE } -> IpRegion.MAINLAND.label
            else -> "混合"
        }
    }
}
