// Stand-in of the sing-box core's libbox binding (io.nekohasekai.libbox), written for this
// project from the app's call sites. It is not the real core and carries no proxy engine.
package io.nekohasekai.libbox;

/** One connection event: type 0 = new, 1 = update, 2 = closed. */
public final class ConnectionEvent {
    private final int type;
    private final Connection connection;

    public ConnectionEvent(int type, Connection connection) {
        this.type = type;
        this.connection = connection;
    }

    public int getType() { return type; }
    public Connection getConnection() { return connection; }
}
