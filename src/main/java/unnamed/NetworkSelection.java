package unnamed;

import android.net.Network;

/** The preferred underlying networks (best first) and the match that picked them; network is the first. */
public final class NetworkSelection {
    public final Network[] preferred;
    public final NetworkMatch match;
    public final Network network;

    public NetworkSelection(Network[] preferred, NetworkMatch match) {
        this.preferred = preferred;
        this.match = match;
        this.network = preferred.length > 0 ? preferred[0] : null;
    }
}
