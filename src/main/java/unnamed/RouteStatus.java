package unnamed;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/** The latest route RouteLearner saw or decided: its via and a one-line detail for display. */
public final class RouteStatus {
    public static final MutableStateFlow<String> via = StateFlowKt.MutableStateFlow("");
    public static final MutableStateFlow<String> detail = StateFlowKt.MutableStateFlow("");

    private RouteStatus() {}

    /** A probe or pin result for domain: via becomes the outcome, detail names the reason and the domain. */
    public static void record(String domain, String outcome, String reason) {
        via.setValue(outcome);
        detail.setValue(Bits.builderOf("via ", outcome, " \u00b7 ", reason, " \u00b7 ").append(domain).toString());
    }
}
