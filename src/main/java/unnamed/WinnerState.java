package unnamed;

/** The outbound a connection took (via), the outbound it was tagged with (tag) and why (reason). */
public final class WinnerState {
    public final String via;
    public final String tag;
    public final String reason;

    public WinnerState(String via, String tag, String reason) {
        this.via = via;
        this.tag = tag;
        this.reason = reason;
    }
}
