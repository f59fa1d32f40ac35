package unnamed;

import android.util.Log;

import lol.siag.link.vpn.SiagVpnService;

/**
 * Drains RouteLearner.pendingDomains one host at a time through learnRoute with the service last
 * seen by queueLearnDomain. It clears workerScheduled when the queue runs empty and carries on if
 * a host arrived meanwhile and it wins workerScheduled back.
 */
public final class LearnWorker implements Runnable {
    public final byte kind;

    public LearnWorker(byte kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        while (true) {
            String host = RouteLearner.pendingDomains.poll();
            if (host == null) {
                RouteLearner.workerScheduled.set(false);
                if (RouteLearner.pendingDomains.isEmpty() || !RouteLearner.workerScheduled.compareAndSet(false, true)) {
                    return;
                }
                continue;
            }
            SiagVpnService vpn = RouteLearner.vpnService;
            if (vpn == null) {
                continue;
            }
            try {
                RouteLearner.learnRoute(vpn, host);
            } catch (Throwable e) {
                Log.w("siag", "learn failed domain=" + host, e);
            }
        }
    }
}
