/*
 * Answers libbox command-server callbacks for a SiagVpnService: stop and reload requests are
 * forwarded to the service and LibboxController, system-proxy queries report an unavailable and
 * disabled proxy, and the crash and SSH-agent hooks refuse by throwing.
 */
package lol.siag.link.vpn;

import io.nekohasekai.libbox.CommandServerHandler;
import io.nekohasekai.libbox.SystemProxyStatus;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;

import unnamed.TunState;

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
        // The reload runs later on a thread of its own instead of inside the libbox callback, so this
        // call returns at once.
        ThreadsKt.thread(true, false, null, null, -1, () -> serviceReloadBody(this));
    }

    /**
     * Runs on the spawned thread and hands this handler's service to LibboxController.tryReload.
     */
    private static Unit serviceReloadBody(SiagCommandHandler self) {
        TunState currentTunState = LibboxController.state;
        LibboxController.tryReload(self.service);
        return Unit.INSTANCE;
    }

    @Override
    public SystemProxyStatus getSystemProxyStatus() {
        SystemProxyStatus status = new SystemProxyStatus();
        // Always reports unavailable and disabled, which matches setSystemProxyEnabled ignoring
        // its argument.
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
        // Callers get an IllegalStateException instead of any crash.
        throw new IllegalStateException("native crash disabled");
    }

    @Override
    public int connectSSHAgent() {
        throw new IllegalStateException("ssh agent disabled");
    }
}
