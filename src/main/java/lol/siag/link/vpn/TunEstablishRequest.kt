/*
 * Immutable output of TunEstablish.plan holding the interface settings, routes and app filters.
 */
package lol.siag.link.vpn

data class TunEstablishRequest(
    val mtu: Int,
    val addresses: List<TunPrefix>,
    val dnsServers: List<String>,
    val routes: List<TunPrefix>,
    val excludeRoutes: List<TunPrefix>,
    val includePackages: List<String>,
    val excludePackages: List<String>
)
