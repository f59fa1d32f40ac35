package unnamed;

/** Which way a probed or learned domain works; the declaration order is the ordinal RouteDecisionUtils.directionOf reads. */
public enum RouteChoice {
    DIRECT,
    PROXY,
    BOTH,
    NEITHER
}
