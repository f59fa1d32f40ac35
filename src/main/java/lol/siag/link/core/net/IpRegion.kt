/*
 * The region classes a lookup can report, each with the display label used in results and
 * summaries.
 */
package lol.siag.link.core.net

enum class IpRegion {
    MAINLAND,
    OVERSEAS,
    PRIVATE,
    INVALID,
    ;

    val label: String
        get() = when (this) {
            MAINLAND -> "大陆"
            OVERSEAS -> "国外"
            PRIVATE -> "内网"
            INVALID -> "无效"
        }
}
