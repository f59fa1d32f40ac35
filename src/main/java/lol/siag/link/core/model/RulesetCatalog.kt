/*
 * Builds rule-set download URLs and tags from bare file names under one base path, where each tag
 * is its file name without the .srs suffix.
 */
package lol.siag.link.core.model

/**
 * The hosted SRS rule-set files, their tags and download URLs.
 */
object RulesetCatalog {
    const val BASE = "https://cdn.example/assets/rulesets/"
    /**
     * The manifest sits in the same directory as the rule-set files.
     */
    const val MANIFEST_URL = BASE + "manifest.json"

    /**
     * Each tag equals the matching file name below minus .srs, which is what tagFor returns.
     */
    const val TAG_GEOSITE_NOT_CN = "geosite-geolocation-not-cn"
    const val TAG_GEOSITE_CN = "geosite-cn"
    const val TAG_GEOIP_CN = "geoip-cn"
    const val TAG_GEOSITE_PRIVATE = "geosite-private"

    const val GEOSITE_NOT_CN = "geosite-geolocation-not-cn.srs"
    const val GEOSITE_CN = "geosite-cn.srs"
    const val GEOIP_CN = "geoip-cn.srs"
    const val GEOSITE_PRIVATE = "geosite-private.srs"

    /**
     * Plain concatenation with no separator added, so fileName must be a bare name; GEOIP_CN
     * yields BASE + "geoip-cn.srs".
     */
    fun url(fileName: String): String = BASE + fileName

    /**
     * Strips only a trailing .srs, so "geoip-cn.srs" gives "geoip-cn", and a name without the
     * suffix comes back unchanged.
     */
    fun tagFor(fileName: String): String = fileName.removeSuffix(".srs")

    /**
     * A curated list of Chinese domain suffixes.
     */
    val CN_DOMAIN_SUFFIXES: List<String> =
        listOf(
            "cn", "baidu.com", "bdstatic.com", "bdimg.com",
            "qq.com", "gtimg.com", "tencent.com", "weixin.com", "wechat.com",
            "taobao.com", "tmall.com", "alibaba.com", "alicdn.com", "alipay.com", "aliyun.com",
            "jd.com", "bilibili.com", "bilivideo.com", "hdslb.com",
            "163.com", "126.com", "netease.com", "weibo.com", "sina.com", "zhihu.com",
            "douyin.com", "snssdk.com", "toutiao.com", "bytedance.com", "byteimg.com",
            "pinduoduo.com", "yangkeduo.com", "meituan.com", "xiaomi.com", "huawei.com",
            "iqiyi.com", "youku.com", "sohu.com", "myqcloud.com",
        )
}
