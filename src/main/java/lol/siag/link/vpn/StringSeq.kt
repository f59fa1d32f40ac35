package lol.siag.link.vpn

import io.nekohasekai.libbox.StringIterator

/** Sequential string source that hands out items from the front of the list. */
internal class StringSeq(values: List<String>) : StringIterator {
    private val items = values.toMutableList()

    override fun len(): Int = items.size

    override fun hasNext(): Boolean = items.isNotEmpty()

    /**
     * Returns an empty string once exhausted instead of throwing; each call removes the head.
     */
    override fun next(): String = if (items.isEmpty()) "" else items.removeAt(0)
}
