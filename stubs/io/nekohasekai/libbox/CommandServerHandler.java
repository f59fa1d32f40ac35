// Stand-in of the sing-box core's libbox binding (io.nekohasekai.libbox), written for this
// project from the app's call sites. It is not the real core and carries no proxy engine.
package io.nekohasekai.libbox;

/** Service-level requests the command server passes to the app. */
public interface CommandServerHandler {
    void serviceStop();

    void serviceReload();

    SystemProxyStatus getSystemProxyStatus();

    void setSystemProxyEnabled(boolean isEnabled);

    void writeDebugMessage(String message);

    void triggerNativeCrash();

    int connectSSHAgent();
}
