// Stand-in of the sing-box core's libbox binding (io.nekohasekai.libbox), written for this
// project from the app's call sites. It is not the real core and carries no proxy engine.
package io.nekohasekai.libbox;

/** Used by the app only as the return type of PlatformInterface.createBridge. */
public interface BridgeSession {
}
