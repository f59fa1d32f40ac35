package lol.siag.link.vpn;

import io.nekohasekai.libbox.CommandServerHandler;
import io.nekohasekai.libbox.SystemProxyStatus;

import unnamed.Dispatcher;
import unnamed.TunState;
import unnamed.UnitValue;

/**
 * Answers libbox service commands for SiagVpnService. System proxy, debug messages, native crash
 * and SSH agent are not supported.
 */
final class SiagCommandHandler implements CommandServerHandler {

    private final SiagVpnService service;

    public SiagCommandHandler(SiagVpnService service) {
        this.service = service;
    }

    @Override
    public void serviceStop() {
        service.requestStopFromLibbox();
    }

    @Override
    public void serviceReload() {
        // The reload runs later through Dispatcher instead of inside the libbox callback, so this
        // call returns at once.
        Dispatcher.post(() -> serviceReloadBody(this));
    }

    private static UnitValue serviceReloadBody(SiagCommandHandler self) {
        TunState currentTunState = LibboxController.state;
        LibboxController.tryReload(self.service);
        return UnitValue.INSTANCE;
    }

    @Override
    public SystemProxyStatus getSystemProxyStatus() {
        // Always reports unavailable and disabled, which is why setSystemProxyEnabled does
        // nothing.
        SystemProxyStatus status = new SystemProxyStatus();
        status.setAvailable(false);
        status.setEnabled(false);
        return status;
    }

    @Override
    public void setSystemProxyEnabled(boolean isEnabled) {
    }

    @Override
    public void writeDebugMessage(String message) {
    }

    @Override
    public void triggerNativeCrash() {
        // Always throws, so libbox sees the request fail rather than succeed silently.
        throw new IllegalStateException("native crash disabled");
    }

    @Override
    public int connectSSHAgent() {
        throw new IllegalStateException("ssh agent disabled");
    }
}
