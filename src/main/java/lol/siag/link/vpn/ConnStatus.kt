/*
 * Connection states, from disconnected through connecting to connected or error.
 */
package lol.siag.link.vpn

enum class ConnStatus {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    ERROR,
}
