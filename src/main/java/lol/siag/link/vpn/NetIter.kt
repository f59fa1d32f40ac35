/*
 * Walks a fixed list of libbox network interfaces once, front to back.
 */
package lol.siag.link.vpn

import io.nekohasekai.libbox.NetworkInterface
import io.nekohasekai.libbox.NetworkInterfaceIterator

internal class NetIter(private val items: List<NetworkInterface>) : NetworkInterfaceIterator {
    private var i = 0
    override fun hasNext(): Boolean = i < items.size
    /**
     * Once past the end it returns null instead of throwing.
     */
    override fun next(): NetworkInterface? = if (i < items.size) items[i++] else null
}
