package unnamed;

/** How the default-interface monitor registers its network callback, by SDK level. */
public enum CallbackMode {
    BEST_MATCH,
    REQUEST,
    DEFAULT_CALLBACK
}
