package unnamed;

/** Whether per-app proxying is on, as reported with route samples and session digests; nothing turns it on yet. */
public final class PackageProxyFlag {
    public static volatile boolean enabled;

    private PackageProxyFlag() {}
}
