package unnamed;

/**
 * One connect report: its outcome ("shown", "fail" or "cancel"), the session it belongs to, an
 * optional detail, and how long the connect steps took, in ms; a null timing was not measured.
 */
public final class ConnectTimings {
    public final String outcome;
    public final String profile;
    public final String detail;
    public final Long clickToShownMs;
    public final Long clickToConnectedMs;
    public final Long connectListMs;
    public final Long connectCoreMs;
    public final Long connectProofMs;
    public final Long connectMaskMs;
    public final Long connectPreServiceMs;

    public ConnectTimings(String outcome, String profile, String detail, Long clickToShownMs, Long clickToConnectedMs, Long connectListMs, Long connectCoreMs, Long connectProofMs, Long connectMaskMs, Long connectPreServiceMs) {
        this.outcome = outcome;
        this.profile = profile;
        this.detail = detail;
        this.clickToShownMs = clickToShownMs;
        this.clickToConnectedMs = clickToConnectedMs;
        this.connectListMs = connectListMs;
        this.connectCoreMs = connectCoreMs;
        this.connectProofMs = connectProofMs;
        this.connectMaskMs = connectMaskMs;
        this.connectPreServiceMs = connectPreServiceMs;
    }
}
