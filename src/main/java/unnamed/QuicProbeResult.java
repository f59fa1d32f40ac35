package unnamed;

/**
 * What QuicProbeTask found for a host through the proxy: whether the tunnel opened, the TLS
 * handshake and the HTTP check passed, the round trip in ms (null when not measured), the error tag
 * and the stage it ended in.
 */
public final class QuicProbeResult {
    public final boolean success;
    public final boolean handshakeOk;
    public final boolean responseOk;
    public final Integer detail;
    public final String error;
    public final String protocol;

    public QuicProbeResult(boolean success, boolean handshakeOk, boolean responseOk, Integer detail, String error, String protocol) {
        this.success = success;
        this.handshakeOk = handshakeOk;
        this.responseOk = responseOk;
        this.detail = detail;
        this.error = error;
        this.protocol = protocol;
    }
}
