// Stand-in of the sing-box core's libbox binding (io.nekohasekai.libbox), written for this
// project from the app's call sites. It is not the real core and carries no proxy engine.
package io.nekohasekai.libbox;

/** Walks the events of one ConnectionEvents batch. */
public final class ConnectionEventIterator {
    private final java.util.List<ConnectionEvent> events;
    private int next;

    ConnectionEventIterator(java.util.List<ConnectionEvent> events) {
        this.events = events;
    }

    public boolean hasNext() {
        return next < events.size();
    }

    public ConnectionEvent next() {
        return next < events.size() ? events.get(next++) : null;
    }
}
