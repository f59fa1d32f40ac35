/*
 * Four connection phases: disconnected, connecting, connected, and an error state.
 */
package unnamed;

public enum ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    ERROR
}
