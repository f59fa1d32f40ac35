package unnamed;

/** A per-domain route choice the renderer turns into DNS and route rules. */
public final class DomainRule {
    public final String host;
    public final String outbound;
    public final String category;

    public DomainRule(String host, String outbound, String category) {
        this.host = host;
        this.outbound = outbound;
        this.category = category;
    }
}
