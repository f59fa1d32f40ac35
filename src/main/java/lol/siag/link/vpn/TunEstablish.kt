/*
 * Turns raw TUN settings into a TunEstablishRequest. It fills in defaults for empty addresses,
 * blank DNS and a non-positive MTU (9000). Routes are chosen by autoRoute and api33.
 */
package lol.siag.link.vpn

object TunEstablish {
    fun plan(
        mtu: Int,
        addresses: List<TunPrefix>,
        dnsServers: List<String>,
        autoRoute: Boolean,
        api33: Boolean,
        routeAddresses: List<TunPrefix>,
        routeRanges: List<TunPrefix>,
        routeExcludes: List<TunPrefix>,
        includePackages: List<String>,
        excludePackages: List<String>
    ): TunEstablishRequest {
        val addrs = addresses.ifEmpty {
            listOf(TunPrefix("172.19.0.1", 30), TunPrefix("fdfe:dcba:9876::1", 126))
        }
        val routes = when {
            !autoRoute -> emptyList()
            api33 -> {
                val v4 = routeAddresses.filterNot { it.address.contains(':') }
                val v6 = routeAddresses.filter { it.address.contains(':') }
                val r4 = if (v4.isNotEmpty()) {
                    v4
                } else if (addrs.any { !it.address.contains(':') }) {
                    listOf(TunPrefix("0.0.0.0", 0))
                } else {
                    v4
                }
                val r6 = if (v6.isNotEmpty()) {
                    v6
                } else if (addrs.any { it.address.contains(':') }) {
                    listOf(TunPrefix("::", 0))
                } else {
                    v6
                }
                r4 + r6
            }
            else -> routeRanges
        }
        // Exclude routes are kept only when autoRoute and api33 are both set.
        val excludes = if (autoRoute && api33) routeExcludes else emptyList()
        val include = includePackages.filter { it.isNotBlank() }.distinct()
        // A non-empty include list clears all excludes. Otherwise lol.siag.link is always appended
        // and duplicates are removed.
        val exclude = if (include.isNotEmpty()) {
            emptyList()
        } else {
            (excludePackages.filter { it.isNotBlank() } + "lol.siag.link").distinct()
        }
        return TunEstablishRequest(
            mtu = if (mtu > 0) mtu else 9000,
            addresses = addrs,
            dnsServers = dnsServers.filter { it.isNotBlank() }.ifEmpty { listOf("172.19.0.2") },
            routes = routes,
            excludeRoutes = excludes,
            includePackages = include,
            excludePackages = exclude
        )
    }
}
