package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Hosts of Google Play services that classify a source as "gms"; none are built in. */
public final class GmsHosts {
    public static final List domains = CollectionsKt.emptyList();

    private GmsHosts() {}

    /** The domain itself or any of its subdomains. */
    public static boolean isGmsHost(String host) {
        for (String domain : (List<String>) domains) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }
}
