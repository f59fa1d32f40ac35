// Stand-in of the sing-box core's libbox binding (io.nekohasekai.libbox), written for this
// project from the app's call sites. It is not the real core and carries no proxy engine.
package io.nekohasekai.libbox;

/** Used by the app only as a parameter type of CommandClientHandler.writeOutbounds. */
public interface OutboundGroupItemIterator {
}
