package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Built-in domestic service apps; none are built in, the catalog supplies the known ones. */
public final class ServiceNames {
    private ServiceNames() {}

    public static List all() {
        return CollectionsKt.emptyList();
    }
}
