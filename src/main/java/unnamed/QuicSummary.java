package unnamed;

/** What the probe through the proxy reached: TLS handshake, HTTP response, and its round trip in ms (null when unmeasured). */
public final class QuicSummary {
    public final boolean success;
    public final boolean tlsOk;
    public final boolean httpOk;
    public final Integer proxyRttMs;

    public QuicSummary(boolean success, boolean tlsOk, boolean httpOk, Integer proxyRttMs) {
        this.success = success;
        this.tlsOk = tlsOk;
        this.httpOk = httpOk;
        this.proxyRttMs = proxyRttMs;
    }
}
