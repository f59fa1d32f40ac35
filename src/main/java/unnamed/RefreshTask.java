package unnamed;

import lol.siag.link.vpn.SiagVpnService;

/**
 * Applies the learned route hints to the running tunnel. A task whose seq is no longer
 * RouteLearner.flushSeq's value has been overtaken by a later refresh or a reset and does nothing.
 */
public final class RefreshTask implements Runnable {
    public final int seq;
    public final byte kind;

    public RefreshTask(int seq, byte kind) {
        this.seq = seq;
        this.kind = kind;
    }

    @Override
    public final void run() {
        SiagVpnService vpn = RouteLearner.vpnService;
        if (vpn == null || this.seq != RouteLearner.flushSeq.get()) {
            return;
        }
        vpn.refreshLearnedRoutes();
    }
}
