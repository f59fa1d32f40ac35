/*
 * Deferred call that dispatches on kind: 0 runs runServiceReload on a SiagCommandHandler target,
 * and any other value runs resolveDnsNetwork on a SiagPlatformInterface target. The target is cast
 * to match, so kind and target type must agree.
 */
package lol.siag.link.vpn;

import unnamed.Callback0;

public final class CallbackTask implements Callback0 {
    public final Object target;
    public final byte kind;

    public CallbackTask(Object t, byte k) {
        super();
        this.kind = k;
        this.target = t;
    }

    @Override
    public final Object invoke() {
        byte k = this.kind;
        Object t = this.target;
        switch (k) {
            case 0:
                return SiagCommandHandler.runServiceReload((SiagCommandHandler) t);
            default:
                return SiagPlatformInterface.resolveDnsNetwork((SiagPlatformInterface) t);
        }
    }
}
