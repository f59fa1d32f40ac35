package unnamed;

import java.net.InetSocketAddress;

/** Where probes reach the proxy: the config's "proof-in" HTTP inbound on 127.0.0.1:17481, routed to the proxy outbound. */
public final class ProbeTargets {
    private ProbeTargets() {}

    public static InetSocketAddress proxyAddress() {
        return new InetSocketAddress("127.0.0.1", 17481);
    }
}
