package unnamed;

import android.net.Network;

/** A network with the ranking view of it. */
public final class NetworkEntry {
    public final Network network;
    public final ServerCandidate candidate;

    public NetworkEntry(Network network, ServerCandidate candidate) {
        this.network = network;
        this.candidate = candidate;
    }
}
