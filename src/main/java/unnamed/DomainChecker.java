/*
 * Checks whether a host string belongs to a fixed list of domains, after pulling the host out
 * through RouteDecisionUtils.extractHost. A second fixed list holds two package names.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class DomainChecker {
    public static final List appPackages;
    public static final List bytedanceDomains;

    /**
     * Returns false when extractHost yields null. For example, "a.pstatp.com" matches because it
     * ends with ".pstatp.com", while "xpstatp.com" fails both tests because the dot is required.
     */
    public static boolean isBytedanceHost(String host) {
        String extracted = RouteDecisionUtils.extractHost(host);
        if (extracted != null) {
            for (String domain : (List<String>) bytedanceDomains) {
                // Matches the domain itself or any of its subdomains.
                if (domain.equals(extracted) || extracted.endsWith("." + domain)) {
                    return true;
                }
            }
        }
        return false;
    }

    static {
        appPackages = CollectionsKt.listOf(new String[]{"com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite"});
        bytedanceDomains = CollectionsKt.listOf(new String[]{"douyin.com", "snssdk.com", "amemv.com", "tiktokv.com", "byteimg.com", "bytedance.com", "toutiao.com", "pstatp.com", "ixigua.com", "huoshan.com"});
    }
}
