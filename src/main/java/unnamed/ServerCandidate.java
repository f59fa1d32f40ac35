package unnamed;

import java.util.Set;

/**
 * One network as NetworkUtils.collectNetworkEntries sees it, for VpnConfigUtils.rankServers. The
 * field names are the ones the ranking reads: port is the interface index, connected means the
 * network has internet, suspended that it is a VPN, blocked that it is this VPN's own interface,
 * and metadata that it is metered.
 */
public final class ServerCandidate {
    public final String id;
    public final String interfaceName;
    public final int port;
    public final Set transports;
    public final boolean connected;
    public final boolean validated;
    public final boolean suspended;
    public final boolean blocked;
    public final boolean metadata;

    public ServerCandidate(String id, String interfaceName, int interfaceIndex, Set transports, boolean hasInternet,
            boolean validated, boolean isVpn, boolean isOwnInterface, boolean metered) {
        this.id = id;
        this.interfaceName = interfaceName;
        this.port = interfaceIndex;
        this.transports = transports;
        this.connected = hasInternet;
        this.validated = validated;
        this.suspended = isVpn;
        this.blocked = isOwnInterface;
        this.metadata = metered;
    }
}
