package unnamed

/** One interface as listed to libbox. */
data class InterfaceInfo(
    val name: String,
    val index: Int,
    val type: NetworkType,
    val addresses: List<String>,
    val dns: List<String>,
    val gateways: List<String>,
    val mtu: Int,
    val metered: Boolean,
    val up: Boolean,
)
