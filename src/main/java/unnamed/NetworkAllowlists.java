/*
 * Holds fixed lists of domain names, DNS record type names, IPv4 CIDR blocks and Android package
 * names as static fields built once at class load. Two fields, allChatDomains and allPackages,
 * concatenate earlier lists, so those source lists must already be initialised; the declaration
 * order here ensures that, since static fields initialise top to bottom.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class NetworkAllowlists {

    /**
     * Entries mix bare domains with subdomains of those same domains, so some names in this list
     * overlap.
     */
    public static final List chatGptDomains = CollectionsKt.listOf(new String[]{"chatgpt.com", "ab.chatgpt.com", "ws.chatgpt.com", "openai.com", "ces.openai.com", "android.chat.openai.com", "chat.com", "oaistatic.com", "oaiusercontent.com", "openaiusercontent.com", "oaistatsig.com", "sora.com", "featureassets.org", "featuregates.org", "statsigapi.net", "statsig.com", "prodregistryv2.org", "openaimerge.com", "chatgpt.site", "crixet.com", "webpubsub.azure.com", "arkoselabs.com", "challenges.cloudflare.com"});

    public static final List liveKitDomains = CollectionsKt.listOf("livekit.cloud");

    /**
     * plus returns a new list holding every chatGptDomains entry followed by liveKitDomains, 23 +
     * 1 = 24 names; the cast to ArrayList depends on the concrete list type plus returns.
     */
    public static final ArrayList allChatDomains = (ArrayList) CollectionsKt.plus((java.util.Collection) NetworkAllowlists.chatGptDomains, NetworkAllowlists.liveKitDomains);

    public static final List twitterDomains = CollectionsKt.listOf(new String[]{"x.com", "twitter.com", "twimg.com", "t.co"});

    /**
     * One entry is an internationalised name kept in its ASCII punycode form, with the xn--
     * prefix.
     */
    public static final List googleDomains = CollectionsKt.listOf(new String[]{"play.googleapis.com", "googleapis.com", "googleapis.cn", "android.clients.google.com", "accounts.google.com", "clients.google.com", "clients1.google.com", "clients2.google.com", "clients3.google.com", "clients4.google.com", "clients5.google.com", "clients6.google.com", "play.google.com", "dl.google.com", "gvt1.com", "gvt2.com", "gvt3.com", "ggpht.com", "googleusercontent.com", "gstatic.com", "gstatic.cn", "google.cn", "apis.google.com", "mtalk.google.com", "l.google.com", "g.cn", "google.com.cn", "googlecnapps.cn", "gstaticcnapps.cn", "gkecnapps.cn", "pack.google.com", "xn--ngstr-lra8j.com", "googleapis-cn.com", "gstatic-cn.com", "gvt1-cn.com", "gvt2-cn.com", "recaptcha.net", "recaptcha-cn.net", "app-measurement.com", "app-measurement-cn.com", "tools.google.com", "bdn.dev", "googlevideo.com", "google-analytics.com", "safebrowsing-cache.google.com", "video.google.com", "market.android.com", "googleplay.com", "widevine.com", "dns.google", "dns.google.com", "cache-management-prod.google.com", "app-analytics-services.com", "google-analytics-cn.com", "googleapps-cn.com", "googleanalytics.com", "floonet.goog"});

    public static final List cloudflareDnsDomains = CollectionsKt.listOf("cloudflare-dns.com");

    /**
     * Record types are held as their text names, not numeric type codes.
     */
    public static final List dnsRecordTypes = CollectionsKt.listOf(new String[]{"HTTPS", "SVCB"});

    /**
     * Blocks use address/prefix form; a /16 entry spans 65,536 addresses and a /19 entry spans
     * 8,192.
     */
    public static final List googleIpRanges = CollectionsKt.listOf(new String[]{"8.8.4.0/24", "8.8.8.0/24", "64.233.160.0/19", "66.102.0.0/20", "66.249.64.0/19", "72.14.192.0/18", "74.125.0.0/16", "108.177.0.0/17", "142.250.0.0/15", "172.217.0.0/16", "172.253.0.0/16", "173.194.0.0/16", "203.208.32.0/19", "209.85.128.0/17", "216.58.192.0/19", "216.239.32.0/19"});

    public static final List googlePackages = CollectionsKt.listOf(new String[]{"com.android.vending", "com.google.android.gms", "com.google.android.gsf", "com.google.android.gsf.login", "com.google.android.gms.ui", "com.google.android.partnersetup"});

    /**
     * Same concatenation as allChatDomains: the single-name list comes first, then the six
     * googlePackages entries, giving seven package names.
     */
    public static final ArrayList allPackages = (ArrayList) CollectionsKt.plus((java.util.Collection) CollectionsKt.listOf("com.openai.chatgpt"), NetworkAllowlists.googlePackages);

    /**
     * A /15 block covers 2^17 = 131,072 addresses, spread over two consecutive /16 blocks.
     */
    public static final List benchmarkRanges = CollectionsKt.listOf("198.18.0.0/15");
}
