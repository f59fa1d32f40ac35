package lol.siag.link.vpn

/** 报告 libbox 是否在 classpath 上，以及对应的状态文案。 */
object LibboxAvailability {
    /** 与 [aarPresent] 相同。 */
    val ready: Boolean get() = aarPresent

    /** This build is pinned to Sing-box 1.14.4 — must match the vendored libbox.aar. */
    const val PINNED_SING_BOX = "1.14.4"

    /** 当 vendored libbox AAR 的具体类在 classpath 上可解析时为 true，否则为 false。 */
    val aarPresent: Boolean
        get() = runCatching {
            // Resolving the class by name lets a build without the AAR report false instead of
            // failing at class load.
            Class.forName("io.nekohasekai.libbox.Libbox")
            true
        }.getOrDefault(false)

    /**
     * User-facing status text chosen from the availability flags above.
     */
    fun statusLine(): String =
        if (ready) {
            "libbox $PINNED_SING_BOX 已接入"
        } else if (aarPresent) {
            "已发现 libbox 类，CommandServer 桥尚未接线，TUN 不会建立"
        } else {
            "libbox 未接入（无 AAR）。配置可生成，TUN 不会建立，流量不会被接管"
        }
}
