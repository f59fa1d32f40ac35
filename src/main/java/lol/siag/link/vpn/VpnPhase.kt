/*
 * Pairs a connection status with the detail text for that phase.
 */
package lol.siag.link.vpn

data class VpnPhase(val status: ConnStatus, val detail: String)
