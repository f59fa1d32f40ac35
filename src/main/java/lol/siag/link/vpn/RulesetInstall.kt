package lol.siag.link.vpn

/**
 * 规则集安装结果。
 * @param directory 规则集目录路径
 * @param ready 已就位的 .srs 文件名
 * @param missing 缺失的 .srs 文件名
 */
data class RulesetInstall(
    val directory: String,
    val ready: List<String>,
    val missing: List<String>,
) {
    /** 面向用户的规则集兜底状态说明 */
    val note: String
        get() = if (missing.isEmpty()) {
            "规则集兜底：${ready.size} 个 .srs 已就绪。远程失败仍用内置；.cn 与 baidu.com 直连不依赖下载。"
        } else {
            "规则集兜底缺失：${missing.joinToString("、")}。国内域名仍靠 .cn / baidu.com 直连。"
        }
}
