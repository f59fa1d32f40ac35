package unnamed;

import java.util.Locale;

/** The kind of underlying network a route was learned on; reports name them "wifi", "cell" and "other". */
public enum NetworkKind {
    WIFI,
    CELL,
    OTHER;

    /** The stored and reported name: the constant name in lower case. */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }
}
