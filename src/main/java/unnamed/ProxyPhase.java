package unnamed;

/** The three passes of SingBoxConfigs.buildProxyRoutes, in rule order. */
public enum ProxyPhase {
    DIRECT,
    PROTECTED_PROXY,
    LATE_PROXY
}
