package unnamed;

/** A local rule-set file: its path and size in bytes. */
public final class RuleSetInfo {
    public final String path;
    public final long size;

    public RuleSetInfo(String path, long size) {
        this.path = path;
        this.size = size;
    }
}
