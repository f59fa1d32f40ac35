/*
 * Any status other than CONNECTED fails; BLOCKED supplies the refusal text.
 */
package lol.siag.link.ui

import lol.siag.link.vpn.ConnStatus

/** 未连接时禁止写分流表。 */
object RuleWriteGate {
    fun allow(status: ConnStatus): Boolean = status == ConnStatus.CONNECTED
    const val BLOCKED = "未连接，不能写入规则"
}
