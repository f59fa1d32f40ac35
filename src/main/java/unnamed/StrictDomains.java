package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Domains a route report treats as strict (reachable only through the proxy); none are built in. */
public final class StrictDomains {
    public static final List domains = CollectionsKt.emptyList();

    private StrictDomains() {}

    /** The domain itself or any of its subdomains. */
    public static boolean isStrict(String host) {
        for (String domain : (List<String>) domains) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }
}
