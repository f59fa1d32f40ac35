package lol.siag.link.core.model

/**
 * Addresses, prefixes, DNS and MTU of the VPN-mode TUN interface.
 */
object TunBlueprint {
    const val IPV4_ADDRESS: String = "172.19.0.1"
    const val IPV4_PREFIX: Int = 30
    const val DNS: String = "172.19.0.2"
    const val IPV6_ADDRESS: String = "fdfe:dcba:9876::1"
    const val IPV6_PREFIX: Int = 126
    const val MTU: Int = 9000

    /** The interface address CIDRs, IPv4 then IPv6. */
    val ADDRESS_CIDRS: List<String> =
        listOf("$IPV4_ADDRESS/$IPV4_PREFIX", "$IPV6_ADDRESS/$IPV6_PREFIX")
}
