package unnamed;

/** The kind of underlying network a route was learned on; reports name them "wifi", "cell" and "other". */
public enum NetworkKind {
    WIFI,
    CELL,
    OTHER
}
