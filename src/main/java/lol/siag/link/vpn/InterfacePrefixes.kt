package lol.siag.link.vpn

/** Pure prefix/address conversions. */
object InterfacePrefixes {
    /** Formats an address and prefix length as "addr/prefix" (CIDR), or null when either is invalid. */
    fun format(hostAddress: String?, prefixLength: Int): String? {
        // Strips an IPv6 zone suffix: "fe80::1%wlan0" with 64 becomes "fe80::1/64".
        val host = hostAddress?.substringBefore('%')?.trim().orEmpty()
        if (host.isEmpty() || '/' in host || '%' in host) return null
        if (prefixLength !in 0..128) return null
        return "$host/$prefixLength"
    }
}
