package lol.siag.link.core.net

import java.net.IDN

/** An IP address as its 4 (IPv4) or 16 (IPv6) bytes. */
class IpAddress(val bytes: ByteArray) {
    /** An IPv4-mapped address (::ffff:a.b.c.d) becomes a.b.c.d; any other address stays as is. */
    fun unmapV4(): IpAddress {
        val mapped = bytes.size == 16 && (0 until 10).all { bytes[it] == 0.toByte() } &&
            bytes[10] == 0xff.toByte() && bytes[11] == 0xff.toByte()
        return if (mapped) IpAddress(bytes.copyOfRange(12, 16)) else this
    }
}

/**
 * Trims the input and reduces a pasted URL or host:port to its host, so
 * "https://[240e::1]:443/x" gives "240e::1". A bare IPv6 address keeps its colons.
 */
fun normalizeQuery(raw: String): String {
    val host = raw.trim().substringAfter("://").substringBefore('/').substringBefore('?').substringBefore('#')
    return when {
        host.startsWith('[') -> host.substring(1).substringBefore(']')
        host.count { it == ':' } == 1 -> host.substringBefore(':')
        else -> host
    }
}

/** Parses a dotted-quad IPv4 or an IPv6 literal (a trailing a.b.c.d allowed); anything else gives null. */
fun parseIp(text: String): IpAddress? {
    if (':' !in text) return parseV4(text)?.let(::IpAddress)
    // A trailing dotted quad is rewritten as two hex groups first: "::ffff:1.2.3.4" -> "::ffff:102:304".
    val tail = text.substringAfterLast(':')
    val hex = if ('.' in tail) {
        val v4 = parseV4(tail) ?: return null
        text.dropLast(tail.length) + Integer.toHexString(word(v4, 0)) + ":" + Integer.toHexString(word(v4, 1))
    } else {
        text
    }
    val halves = hex.split("::")
    if (halves.size > 2) return null
    val head = hexGroups(halves[0]) ?: return null
    val rest = if (halves.size == 2) hexGroups(halves[1]) ?: return null else emptyList()
    val gap = 8 - head.size - rest.size
    // "::" stands for at least one zero group; without it there must be exactly eight.
    if (if (halves.size == 2) gap < 1 else gap != 0) return null
    val words = head + List(if (halves.size == 2) gap else 0) { 0 } + rest
    val bytes = ByteArray(16)
    words.forEachIndexed { i, w ->
        bytes[2 * i] = (w shr 8).toByte()
        bytes[2 * i + 1] = w.toByte()
    }
    return IpAddress(bytes)
}

private fun parseV4(text: String): ByteArray? {
    val parts = text.split('.')
    if (parts.size != 4) return null
    val bytes = ByteArray(4)
    for ((i, part) in parts.withIndex()) {
        if (part.length !in 1..3 || !part.all { it in '0'..'9' }) return null
        val n = part.toInt()
        if (n > 255) return null
        bytes[i] = n.toByte()
    }
    return bytes
}

private fun hexGroups(side: String): List<Int>? {
    if (side.isEmpty()) return emptyList()
    return side.split(':').map { group ->
        if (group.length !in 1..4 || !group.all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }) return null
        group.toInt(16)
    }
}

/** The i-th 16-bit group of the bytes. */
private fun word(bytes: ByteArray, i: Int): Int = ((bytes[2 * i].toInt() and 0xff) shl 8) or (bytes[2 * i + 1].toInt() and 0xff)

/**
 * The address as text: dotted quad for IPv4; for IPv6 lower-case hex without leading zeros, the
 * longest run of two or more zero groups (the first on a tie) written as "::".
 */
fun canonicalIp(ip: IpAddress): String {
    val b = ip.bytes
    if (b.size == 4) return b.joinToString(".") { (it.toInt() and 0xff).toString() }
    val words = List(8) { word(b, it) }
    var bestStart = -1
    var bestLen = 1
    var i = 0
    while (i < 8) {
        var j = i
        while (j < 8 && words[j] == 0) j++
        if (j - i > bestLen) {
            bestStart = i
            bestLen = j - i
        }
        i = maxOf(j, i + 1)
    }
    val hex = words.map { Integer.toHexString(it) }
    if (bestStart < 0) return hex.joinToString(":")
    return hex.subList(0, bestStart).joinToString(":") + "::" + hex.subList(bestStart + bestLen, 8).joinToString(":")
}

/** The single-address CIDR: "a.b.c.d/32" for IPv4, "<ipv6>/128" for IPv6 (an IPv4-mapped one included). */
fun cidrFor(ip: IpAddress): String = canonicalIp(ip) + if (ip.bytes.size == 4) "/32" else "/128"

/**
 * The query as a lower-case ASCII (punycode) host name, or null when it is not one: IDN.toASCII
 * with the STD3 rules must accept it, and it needs at least two non-empty labels. A trailing dot is dropped.
 */
fun asciiDomain(query: String): String? {
    val ascii = runCatching { IDN.toASCII(query.removeSuffix("."), IDN.USE_STD3_ASCII_RULES) }.getOrNull()
        ?.lowercase() ?: return null
    val labels = ascii.split('.')
    if (ascii.length > 253 || labels.size < 2 || labels.any { it.isEmpty() }) return null
    return ascii
}

/** A failed lookup: [IpLookupResult.error] carries the message and the other fields are empty. */
fun failed(message: String): IpLookupResult =
    IpLookupResult(
        query = "",
        regionLabel = "",
        suggestedOutbound = "",
        ruleKind = null,
        ruleValue = null,
        addresses = emptyList(),
        error = message,
    )
