package lol.siag.link.core.net

/** Tells mainland, overseas and private addresses apart by a list of mainland CIDRs. */
class CnGeoIp private constructor(private val mainland: List<Cidr>) {
    /** PRIVATE is checked before the mainland list; text that is no IP gives INVALID. */
    fun locate(ip: String): IpRegion {
        val bytes = parseIp(ip)?.unmapV4()?.bytes ?: return IpRegion.INVALID
        return when {
            PRIVATE.any { it.contains(bytes) } -> IpRegion.PRIVATE
            mainland.any { it.contains(bytes) } -> IpRegion.MAINLAND
            else -> IpRegion.OVERSEAS
        }
    }

    private class Cidr(val net: ByteArray, val bits: Int) {
        fun contains(ip: ByteArray): Boolean {
            if (ip.size != net.size) return false
            for (i in 0 until bits / 8) if (ip[i] != net[i]) return false
            val rest = bits % 8
            if (rest == 0) return true
            val mask = (0xff shl (8 - rest)) and 0xff
            return (ip[bits / 8].toInt() and mask) == (net[bits / 8].toInt() and mask)
        }
    }

    companion object {
        /** The built-in list, used when the geoip/cn-cidr.txt asset is missing or blank. */
        private const val BUNDLED = """
1.0.1.0/24
36.96.0.0/11
114.112.0.0/13
180.76.0.0/16
223.0.0.0/12
240e::/20
"""

        // Private, loopback, link-local, CGNAT, sing-box fake-ip (198.18/15), multicast and
        // reserved; for IPv6 unspecified, loopback, ULA, link-local and multicast.
        private val PRIVATE: List<Cidr> = cidrs(
            listOf(
                "0.0.0.0/8", "10.0.0.0/8", "100.64.0.0/10", "127.0.0.0/8", "169.254.0.0/16",
                "172.16.0.0/12", "192.168.0.0/16", "198.18.0.0/15", "224.0.0.0/3",
                "::/127", "fc00::/7", "fe80::/10", "ff00::/8",
            ),
        )

        fun loadBundled(): CnGeoIp = parse(BUNDLED)

        /** One CIDR per line, IPv4 or IPv6; blank lines, # comments and lines that do not parse are skipped. */
        fun parse(text: String): CnGeoIp =
            CnGeoIp(cidrs(text.lines().map { it.substringBefore('#').trim() }))

        private fun cidrs(lines: List<String>): List<Cidr> = lines.mapNotNull { line ->
            val ip = parseIp(line.substringBefore('/')) ?: return@mapNotNull null
            val bits = line.substringAfter('/', "").toIntOrNull()
            if (bits == null || bits !in 0..ip.bytes.size * 8) null else Cidr(ip.bytes, bits)
        }
    }
}
