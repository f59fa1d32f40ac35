/*
 * Reads libbox TunOptions into plain prefix and string lists and hands them to TunEstablish.plan,
 * which applies the defaults. The caller supplies api33.
 */
package lol.siag.link.vpn

import io.nekohasekai.libbox.RoutePrefixIterator
import io.nekohasekai.libbox.StringIterator
import io.nekohasekai.libbox.TunOptions

/** Builds SDK-free TUN plans from libbox TunOptions (api33 is supplied by the caller). */
object TunOptionPlans {
    fun from(options: TunOptions?, api33: Boolean): TunEstablishRequest {
        // With no options, autoRoute is on and full IPv4 and IPv6 ranges are passed. With api33
        // set, those ranges are ignored and both default routes come from the fallback addresses
        // instead.
        if (options == null) return TunEstablish.plan(
            mtu = 0,
            addresses = emptyList(),
            dnsServers = emptyList(),
            autoRoute = true,
            api33,
            routeAddresses = emptyList(),
            routeRanges = listOf(TunPrefix("0.0.0.0", 0), TunPrefix("::", 0)),
            routeExcludes = emptyList(),
            emptyList(),
            emptyList()
        )
        val addrs = prefixes(options.inet4Address) + prefixes(options.inet6Address)
        // Any failure reading DNS becomes an empty list, which plan replaces with 172.19.0.2. None
        // of the other iterator reads are guarded.
        val dns = runCatching { strings(options.dnsServerAddress) }.getOrElse { emptyList() }
        return TunEstablish.plan(
            mtu = options.mtu,
            addresses = addrs,
            dnsServers = dns,
            autoRoute = options.autoRoute,
            api33 = api33,
            routeAddresses = prefixes(options.inet4RouteAddress) + prefixes(options.inet6RouteAddress),
            routeRanges = prefixes(options.inet4RouteRange) + prefixes(options.inet6RouteRange),
            routeExcludes = prefixes(options.inet4RouteExcludeAddress) + prefixes(options.inet6RouteExcludeAddress),
            includePackages = strings(options.includePackage),
            excludePackages = strings(options.excludePackage)
        )
    }

    private fun prefixes(iter: RoutePrefixIterator?): List<TunPrefix> = buildList {
        if (iter == null) return@buildList
        while (iter.hasNext()) {
            // Null entries are skipped, and addresses are trimmed. Blank ones are dropped, and the
            // prefix length is kept unchecked.
            val p = iter.next() ?: continue
            val address = p.address()?.trim().orEmpty()
            if (address.isNotEmpty()) add(TunPrefix(address, p.prefix()))
        }
    }

    private fun strings(iter: StringIterator?): List<String> = buildList {
        if (iter == null) return@buildList
        while (iter.hasNext()) {
            // Null or whitespace-only values are dropped after trimming.
            val value = iter.next()?.trim().orEmpty()
            if (value.isNotEmpty()) add(value)
        }
    }
}
