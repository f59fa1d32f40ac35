// Stand-in of the sing-box core's libbox binding (io.nekohasekai.libbox), written for this
// project from the app's call sites. It is not the real core and carries no proxy engine.
package io.nekohasekai.libbox;

/** A batch of connection events delivered to clients of the connections command. */
public final class ConnectionEvents {
    private final java.util.List<ConnectionEvent> events;

    ConnectionEvents(java.util.List<ConnectionEvent> events) {
        this.events = events;
    }

    public ConnectionEventIterator iterator() {
        return new ConnectionEventIterator(events);
    }
}
