package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/** The domestic catalog in use, published from the cache or from a fresh fetch. */
public final class CatalogHolder {
    public static final AtomicReference<Catalog> current = new AtomicReference<>();

    private CatalogHolder() {}

    public static void publish(Catalog catalog, String source) {
        current.set(catalog);
    }

    public static boolean isKnown(String packageName) {
        Catalog catalog = current.get();
        return catalog != null && catalog.packages.contains(packageName);
    }
}
