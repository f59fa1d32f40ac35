package lol.siag.link.vpn

/** TUN 地址/路由网段（CIDR） */
data class TunPrefix(val address: String, val prefix: Int)
