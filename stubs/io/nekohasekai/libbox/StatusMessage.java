// Stand-in of the sing-box core's libbox binding (io.nekohasekai.libbox), written for this
// project from the app's call sites. It is not the real core and carries no proxy engine.
package io.nekohasekai.libbox;

/** One status report sent to clients that asked for the status command. */
public final class StatusMessage {
    private final boolean trafficAvailable;
    private final long uplink;
    private final long downlink;

    StatusMessage(boolean trafficAvailable, long uplink, long downlink) {
        this.trafficAvailable = trafficAvailable;
        this.uplink = uplink;
        this.downlink = downlink;
    }

    public boolean getTrafficAvailable() { return trafficAvailable; }
    public long getUplink() { return uplink; }
    public long getDownlink() { return downlink; }
}
