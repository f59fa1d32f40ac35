/*
 * Three immutable lists, built with Kotlin's listOf, hold network rule data: domain names, local
 * hostname labels and IPv4 CIDR blocks. The class holds no logic, so any matching of hosts or
 * addresses against these lists happens in other classes.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class NetworkRules {
    /**
     * Entries mix bare top-level labels such as cn with full domains such as qq.com. listOf keeps
     * the given order, and the raw List type means elements come back as Object.
     */
    public static final List domesticDomains = CollectionsKt.listOf(new String[]{"cn", "baidu.com", "bdstatic.com", "bdimg.com", "qq.com", "gtimg.com", "tencent.com", "weixin.com", "wechat.com", "taobao.com", "tmall.com", "alibaba.com", "alicdn.com", "alipay.com", "aliyun.com", "jd.com", "bilibili.com", "bilivideo.com", "hdslb.com", "163.com", "126.com", "netease.com", "weibo.com", "sina.com", "zhihu.com", "douyin.com", "snssdk.com", "toutiao.com", "bytedance.com", "byteimg.com", "pinduoduo.com", "yangkeduo.com", "meituan.com", "xiaomi.com", "huawei.com", "iqiyi.com", "youku.com", "sohu.com", "myqcloud.com"});
    public static final List localHostnames = CollectionsKt.listOf(new String[]{"local", "lan", "home", "internal"});
    /**
     * Every entry is a /32 block, so each one matches exactly one IPv4 address.
     */
    public static final List publicDnsCidrs = CollectionsKt.listOf(new String[]{"223.5.5.5/32", "223.6.6.6/32", "119.29.29.29/32", "180.76.76.76/32", "114.114.114.114/32", "114.114.115.115/32"});
}
