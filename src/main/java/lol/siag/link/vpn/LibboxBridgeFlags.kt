package lol.siag.link.vpn

/** Whether the libbox CommandServer handoff is wired in. */
object LibboxBridgeFlags {
    /**
     * A const val, so callers compile the value in directly.
     */
    const val WIRED = true
}
