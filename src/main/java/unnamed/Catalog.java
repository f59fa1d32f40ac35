package unnamed;

import java.util.List;

/** The domestic app catalog: the packages it lists. */
public final class Catalog {
    public final List packages;

    public Catalog(List packages) {
        this.packages = packages;
    }
}
