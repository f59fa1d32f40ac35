package unnamed;

/** The network chosen as underlying: its id, interface name and index, transport, validation and metering. */
public final class NetworkMatch {
    public final String id;
    public final String ifName;
    public final int ifIndex;
    public final NetworkType type;
    public final boolean validated;
    public final boolean metered;

    public NetworkMatch(String id, String ifName, int ifIndex, NetworkType type, boolean validated, boolean metered) {
        this.id = id;
        this.ifName = ifName;
        this.ifIndex = ifIndex;
        this.type = type;
        this.validated = validated;
        this.metered = metered;
    }
}
