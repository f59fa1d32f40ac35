// Stand-in of the sing-box core's libbox binding (io.nekohasekai.libbox), written for this
// project from the app's call sites. It is not the real core and carries no proxy engine.
package io.nekohasekai.libbox;

/** System proxy state the app reports to the command server. */
public final class SystemProxyStatus {
    private boolean available;
    private boolean enabled;

    public void setAvailable(boolean available) { this.available = available; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
