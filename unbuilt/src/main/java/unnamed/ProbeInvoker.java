/*
 * Captures every argument for one ProbeDispatcher.dispatch call and replays them when invoked with
 * a Frame. invoke derives the changed flags from the stored delaySec value, forwards all captured
 * values together with the frame, and returns lx1.a; the second argument is ignored.
 */
package unnamed;

public final class ProbeInvoker implements SuspendFunction2 {
    public final String $host;
    public final Continuation2 $bootstrapDns;
    public final at0 $fixedRoutes;
    public final boolean $active;
    public final Timer $onOk;
    public final DefaultKeyboardOptions $eventBus;
    public final Filter $logger;
    public final boolean $verbose;
    public final int $maxTries;
    public final boolean $retries;
    public final Clock $metrics;
    public final Continuation2 $onFail;
    public final Cache $circuitBreaker;
    public final MeasureBlock $initialDelaySec;
    public final int $delaySec;
    public final char $defaultMask;

    public ProbeInvoker(String host, Continuation2 bootstrapDns, at0 fixedRoutes, boolean active, Timer onOk, DefaultKeyboardOptions eventBus, Filter logger, boolean verbose, int maxTries, int retries, Clock metrics, Continuation2 onFail, Cache circuitBreaker, MeasureBlock initialDelaySec, int delaySec, int defaultMask) {
        this.$host = host;
        this.$bootstrapDns = bootstrapDns;
        this.$fixedRoutes = fixedRoutes;
        this.$active = active;
        this.$onOk = onOk;
        this.$eventBus = eventBus;
        this.$logger = logger;
        this.$verbose = verbose;
        this.$maxTries = maxTries;
        // Any nonzero retries collapses to true and is forwarded as 1, so 5 reaches dispatch as 1.
        this.$retries = retries != 0;
        this.$metrics = metrics;
        this.$onFail = onFail;
        this.$circuitBreaker = circuitBreaker;
        this.$initialDelaySec = initialDelaySec;
        this.$delaySec = delaySec;
        // Stored as a char, which keeps only the low 16 bits: 0x10001 becomes 1.
        this.$defaultMask = (char) defaultMask;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Frame frame = (Frame) obj;
        // The lowest bit is set before RecomposeFlags.update, so a stored 6 is passed as 7.
        int changed = RecomposeFlags.update(this.$delaySec | 1);
        ProbeDispatcher.dispatch(this.$host, this.$bootstrapDns, this.$fixedRoutes, this.$active, this.$onOk, this.$eventBus, this.$logger, this.$verbose, this.$maxTries, this.$retries ? 1 : 0, this.$metrics, this.$onFail, this.$circuitBreaker, this.$initialDelaySec, frame, changed, this.$defaultMask);
        return lx1.a;
    }
}
