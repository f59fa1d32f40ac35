package lol.siag.link.vpn

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * App 进程内的 VPN 运行时总线。
 *
 * 用一个非持久的进程内单例把 [VpnPhase] 广播给订阅者。
 * 线程安全靠 StateFlow（MutableStateFlow.value 写、collect 读皆安全）。
 */
object VpnRuntime {

    /**
     * Subscribers get this disconnected snapshot before any publish; it is not persisted, so each
     * new process starts here.
     */
    private val phaseState = MutableStateFlow(VpnPhase(ConnStatus.DISCONNECTED, "未连接"))

    /** 当前连接阶段（只读快照流）。 */
    val phase: StateFlow<VpnPhase> = phaseState.asStateFlow()

    /** 整条替换快照。 @param status 新阶段 @param detail 阶段说明 */
    fun publish(status: ConnStatus, detail: String) {
        // StateFlow drops a snapshot equal to the current one, so collectors see no repeat
        // emission.
        phaseState.value = VpnPhase(status, detail)
    }

    /** The process user of a connection as recorded: the name libbox reported, or "" when none. */
    @JvmStatic
    fun describeUser(user: String?): String = user?.trim().orEmpty()
}
