package unnamed;

/**
 * What DnsProbeTask found for a host outside the VPN: whether TLS was reached, the round trip in ms
 * (null when not measured), the error tag, the probe kind reached and the stage it ended in.
 */
public final class DnsProbeResult {
    public final boolean success;
    public final Integer detail;
    public final String error;
    public final String transport;
    public final String protocol;

    public DnsProbeResult(boolean success, Integer detail, String error, String transport, String protocol) {
        this.success = success;
        this.detail = detail;
        this.error = error;
        this.transport = transport;
        this.protocol = protocol;
    }
}
