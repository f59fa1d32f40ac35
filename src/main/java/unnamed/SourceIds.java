package unnamed;

/** Ids of subscription sources. */
public final class SourceIds {
    private SourceIds() {}

    /** The same url always gives the same id: the first 16 hex digits of its SHA-256. */
    public static String makeId(String url) {
        return DnsCache.hashHex(url).substring(0, 16);
    }
}
