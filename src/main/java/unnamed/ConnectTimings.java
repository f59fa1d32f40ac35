package unnamed;

/** How one connect went and how long its steps took, in ms; a null timing was not measured. */
public final class ConnectTimings {
    public final String outcome;
    public final Long clickToShownMs;
    public final Long clickToConnectedMs;
    public final Long connectListMs;
    public final Long connectCoreMs;
    public final Long connectProofMs;
    public final Long connectMaskMs;
    public final Long connectPreServiceMs;

    public ConnectTimings(String outcome, Long clickToShownMs, Long clickToConnectedMs, Long connectListMs, Long connectCoreMs, Long connectProofMs, Long connectMaskMs, Long connectPreServiceMs) {
        this.outcome = outcome;
        this.clickToShownMs = clickToShownMs;
        this.clickToConnectedMs = clickToConnectedMs;
        this.connectListMs = connectListMs;
        this.connectCoreMs = connectCoreMs;
        this.connectProofMs = connectProofMs;
        this.connectMaskMs = connectMaskMs;
        this.connectPreServiceMs = connectPreServiceMs;
    }
}
