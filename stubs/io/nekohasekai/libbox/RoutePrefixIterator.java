// Stand-in of the sing-box core's libbox binding (io.nekohasekai.libbox), written for this
// project from the app's call sites. It is not the real core and carries no proxy engine.
package io.nekohasekai.libbox;

/** Walks a list of address prefixes from TunOptions. */
public final class RoutePrefixIterator {
    private final java.util.List<RoutePrefix> prefixes;
    private int next;

    RoutePrefixIterator(java.util.List<RoutePrefix> prefixes) {
        this.prefixes = prefixes;
    }

    public boolean hasNext() {
        return next < prefixes.size();
    }

    public RoutePrefix next() {
        return next < prefixes.size() ? prefixes.get(next++) : null;
    }
}
