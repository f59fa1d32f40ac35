package unnamed;

/** A shared route hint: a domain, the way that works for it, its votes and, when known, the network kind. */
public final class RouteHint {
    public final String domain;
    public final RouteChoice choice;
    public final int votes;
    /** Null when the hint names no known network kind. */
    public final NetworkKind net;

    public RouteHint(String domain, RouteChoice choice, int votes, NetworkKind net) {
        this.domain = domain;
        this.choice = choice;
        this.votes = votes;
        this.net = net;
    }
}
