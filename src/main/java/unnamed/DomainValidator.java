package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Domains the smart route always sends direct by exact name; none are built in. */
public final class DomainValidator {
    public static final List excludedDomains = CollectionsKt.emptyList();

    private DomainValidator() {}

    public static boolean isExcludedDomain(String domain) {
        return excludedDomains.contains(domain);
    }
}
