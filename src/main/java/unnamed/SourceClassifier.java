/*
 * Maps a source to one of the four TYPE_ strings. It first normalizes the importing package name
 * and matches it exactly or by prefix. Only when that fails does it test the host taken from the
 * URL, and anything still unmatched becomes TYPE_OTHER.
 */
package unnamed;

import java.util.Locale;
import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

/** Classifies a source by its importing package name and, failing that, by the host of its URL. */
public abstract class SourceClassifier {
    public static final String TYPE_VENDING = "vending";
    public static final String TYPE_GMS     = "gms";
    public static final String TYPE_DOUYIN  = "douyin";
    public static final String TYPE_OTHER   = "other";

    /**
     * Holds exactly the four TYPE_ constants, which are the only values classifySource returns.
     */
    public static final Set<String> sourceTypes = SetsKt.setOf(new String[]{TYPE_VENDING, TYPE_GMS, TYPE_DOUYIN, TYPE_OTHER});

    public static String classifySource(String importedPackage, String url) {
        String imported = null;
        if (importedPackage != null) {
            // Normalization trims, lowercases with Locale.ROOT and keeps the text before the first
            // '/', or the whole string if there is none; for example " COM.ANDROID.VENDING/x "
            // becomes "com.android.vending".
            String trimmed = StringsKt.trim(importedPackage).toString().toLowerCase(Locale.ROOT);
            imported = StringsKt.substringBefore(trimmed, '/', trimmed);
        }
        if (imported == null) imported = "";
        switch (imported) {
            case "com.android.vending":
                return TYPE_VENDING;
            case "com.google.android.gms":
                return TYPE_GMS;
            case "com.google.android.partnersetup":
                return TYPE_GMS;
            case "com.ss.android.ugc.aweme":
            case "com.ss.android.ugc.aweme.lite":
                return TYPE_DOUYIN;
            default:
                // The trailing dot leaves the bare "com.google.android.gms" to the exact case
                // above, while the gsf prefix below has no dot and matches any name that starts
                // with it.
                if (imported.startsWith("com.google.android.gms.")) {
                    return TYPE_GMS;
                }
                if (imported.startsWith("com.google.android.gsf")) {
                    return TYPE_GMS;
                }
                // Host tests run in order DomainChecker, the Play hosts, then GmsHosts, so a host
                // passing several tests gets the first type; a null host skips them all.
                String host = RouteDecisionUtils.extractHost(url);
                if (host != null && DomainChecker.isBytedanceHost(host)) {
                    return TYPE_DOUYIN;
                }
                if (host != null && (host.equals("play.google.com") || host.endsWith(".play.google.com")
                        || host.equals("android.clients.google.com"))) {
                    return TYPE_VENDING;
                }
                if (host != null && GmsHosts.isGmsHost(host)) {
                    return TYPE_GMS;
                }
                return TYPE_OTHER;
        }
    }
}
