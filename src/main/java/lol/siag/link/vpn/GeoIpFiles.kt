package lol.siag.link.vpn

import android.content.Context
import lol.siag.link.core.net.CnGeoIp

/**
 * Loads the bundled CN CIDR list (text file in assets), falling back to
 * [CnGeoIp.loadBundled] when the asset is missing or blank.
 */
object GeoIpFiles {
    fun load(context: Context): CnGeoIp {
        // Any failure opening or reading the asset becomes null, so it falls back to the bundled
        // list instead of throwing.
        val text = runCatching {
            context.assets.open("geoip/cn-cidr.txt").bufferedReader().use { it.readText() }
        }.getOrNull()
        return if (text.isNullOrBlank()) CnGeoIp.loadBundled() else CnGeoIp.parse(text)
    }
}
