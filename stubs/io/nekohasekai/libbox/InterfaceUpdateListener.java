// Stand-in of the sing-box core's libbox binding (io.nekohasekai.libbox), written for this
// project from the app's call sites. It is not the real core and carries no proxy engine.
package io.nekohasekai.libbox;

/** Told by the platform which interface currently carries the default route. */
public interface InterfaceUpdateListener {
    void updateDefaultInterface(String interfaceName, int interfaceIndex, boolean isExpensive, boolean isConstrained);
}
