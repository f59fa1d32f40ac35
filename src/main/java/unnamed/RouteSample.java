/*
 * Immutable record of one routing observation: the outbound that won for a domain, the probe and
 * rule context behind it, stage and error strings, traffic byte counts and a privacy flag. The
 * constructor applies the defaultsMask bits, null-checks a subset of the strings, and copies every
 * argument into a public final field, with dedupKey fixed to the empty string. equals, hashCode
 * and toString all walk the fields in the same declaration order. A field added to the class has
 * to be added to all three and to the constructor, or equal samples may hash differently and print
 * incompletely.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.Objects;

public final class RouteSample {
    public final String domain;
    /**
     * Filled from the constructor's connectionType argument; no parameter is named winner.
     */
    public final String winner;
    /**
     * Filled from the networkBucket argument.
     */
    public final String net;
    public final String rttBucket;
    public final String deviceBucket;
    public final String appVer;
    public final long ts;
    public final String probeKind;
    public final String via;
    /**
     * Boxed so it can hold null; bit 0x200 of defaultsMask forces null, and equals and hashCode
     * both accept null here, which hashes as 0.
     */
    public final Boolean pkgProxy;
    public final String lane;
    public final String decision;
    /**
     * Filled from pkg; toString prints it under the label "pkg".
     */
    public final String packageName;
    /**
     * Filled from err; toString prints it under the label "err".
     */
    public final String error;
    public final String eventId;
    public final String sessionId;
    public final String rule;
    public final String configRev;
    public final String rulesHash;
    public final String routeMode;
    public final String observedOutbound;
    public final String inferredOutbound;
    public final String inferReason;
    public final String directStage;
    public final String proxyStage;
    public final String probeErr;
    public final String bizErr;
    /**
     * Never taken from an argument: the constructor always stores "", so this field has the same
     * value in every instance.
     */
    public final String dedupKey;
    public final boolean privacy;
    public final String destEndpoint;
    /**
     * bytesUp and bytesDown are primitive longs, compared with == in equals and folded through
     * Bits.mixLong in hashCode.
     */
    public final long bytesUp;
    public final long bytesDown;
    public final String rttSource;
    public final String winnerSource;
    public final String bizReason;

    /**
     * Takes the field values positionally, followed by defaultsMask; there is no parameter for
     * dedupKey. Example: a mask of 0x800000 | 0x200 turns directStage into "" and pkgProxy into
     * null, and leaves every other argument as passed.
     */
    public RouteSample(String domain, String connectionType, String networkBucket, String rttBucket, String deviceBucket, String appVer, long ts, String probeKind, String via, Boolean pkgProxy, String lane, String decision, String pkg, String err, String eventId, String sessionId, String rule, String configRev, String rulesHash, String routeMode, String observedOutbound, String inferredOutbound, String inferReason, String directStage, String proxyStage, String probeErr, String bizErr, boolean privacy, String destEndpoint, long bytesUp, long bytesDown, String rttSource, String winnerSource, String bizReason, int defaultsMask) {
        // Set bits in defaultsMask replace the matching argument with its default value.
        if ((0x800000 & defaultsMask) != 0) {
            directStage = "";
        }
        if ((0x1000000 & defaultsMask) != 0) {
            proxyStage = "";
        }
        // Only these strings are checked, and a null one throws NullPointerException before any
        // field is assigned; the other strings, such as net, rttBucket and probeErr, are stored as
        // given.
        Objects.requireNonNull(domain);
        Objects.requireNonNull(connectionType);
        Objects.requireNonNull(appVer);
        Objects.requireNonNull(via);
        Objects.requireNonNull(sessionId);
        Objects.requireNonNull(configRev);
        Objects.requireNonNull(rulesHash);
        Objects.requireNonNull(routeMode);
        Objects.requireNonNull(observedOutbound);
        Objects.requireNonNull(inferredOutbound);
        Objects.requireNonNull(inferReason);
        Objects.requireNonNull(directStage);
        Objects.requireNonNull(proxyStage);
        // The pkgProxy and probeErr defaults come after the checks. probeErr is not null-checked,
        // so with 0x2000000 set a null probeErr argument is stored as "".
        if ((defaultsMask & 0x200) != 0) {
            pkgProxy = null;
        }
        if ((defaultsMask & 0x2000000) != 0) {
            probeErr = "";
        }
        this.domain = domain;
        this.winner = connectionType;
        this.net = networkBucket;
        this.rttBucket = rttBucket;
        this.deviceBucket = deviceBucket;
        this.appVer = appVer;
        this.ts = ts;
        this.probeKind = probeKind;
        this.via = via;
        this.pkgProxy = pkgProxy;
        this.lane = lane;
        this.decision = decision;
        this.packageName = pkg;
        this.error = err;
        this.eventId = eventId;
        this.sessionId = sessionId;
        this.rule = rule;
        this.configRev = configRev;
        this.rulesHash = rulesHash;
        this.routeMode = routeMode;
        this.observedOutbound = observedOutbound;
        this.inferredOutbound = inferredOutbound;
        this.inferReason = inferReason;
        this.directStage = directStage;
        this.proxyStage = proxyStage;
        this.probeErr = probeErr;
        this.bizErr = bizErr;
        // Ignores all arguments; since every instance gets "", dedupKey never tells two samples
        // apart in equals.
        this.dedupKey = "";
        this.privacy = privacy;
        this.destEndpoint = destEndpoint;
        this.bytesUp = bytesUp;
        this.bytesDown = bytesDown;
        this.rttSource = rttSource;
        this.winnerSource = winnerSource;
        this.bizReason = bizReason;
    }

    @Override
    public final boolean equals(Object other) {
        // The identity check skips the field-by-field walk when a sample is compared with itself.
        if (this == other) {
            return true;
        }
        if (!(other instanceof RouteSample)) {
            return false;
        }
        RouteSample sample = (RouteSample) other;
        // domain, winner and pkgProxy go through Intrinsics.areEqual, which accepts null on both
        // sides. The remaining object fields call equals on this sample's value, and the
        // primitives ts, privacy, bytesUp and bytesDown compare with ==.
        return Intrinsics.areEqual(this.domain, sample.domain) && Intrinsics.areEqual(this.winner, sample.winner)
                && this.net.equals(sample.net) && this.rttBucket.equals(sample.rttBucket)
                && this.deviceBucket.equals(sample.deviceBucket) && this.appVer.equals(sample.appVer)
                && this.ts == sample.ts && this.probeKind.equals(sample.probeKind) && this.via.equals(sample.via)
                && Intrinsics.areEqual(this.pkgProxy, sample.pkgProxy) && this.lane.equals(sample.lane)
                && this.decision.equals(sample.decision) && this.packageName.equals(sample.packageName)
                && this.error.equals(sample.error) && this.eventId.equals(sample.eventId)
                && this.sessionId.equals(sample.sessionId) && this.rule.equals(sample.rule)
                && this.configRev.equals(sample.configRev) && this.rulesHash.equals(sample.rulesHash)
                && this.routeMode.equals(sample.routeMode) && this.observedOutbound.equals(sample.observedOutbound)
                && this.inferredOutbound.equals(sample.inferredOutbound) && this.inferReason.equals(sample.inferReason)
                && this.directStage.equals(sample.directStage) && this.proxyStage.equals(sample.proxyStage)
                && this.probeErr.equals(sample.probeErr) && this.bizErr.equals(sample.bizErr)
                && this.dedupKey.equals(sample.dedupKey) && this.privacy == sample.privacy
                && this.destEndpoint.equals(sample.destEndpoint) && this.bytesUp == sample.bytesUp
                && this.bytesDown == sample.bytesDown && this.rttSource.equals(sample.rttSource)
                && this.winnerSource.equals(sample.winnerSource) && this.bizReason.equals(sample.bizReason);
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order, each step taking the previous result and the
        // multiplier 31. The seed is domain.hashCode() * 31, and the constructor has already
        // rejected a null domain.
        int result = HashUtil.mixString(this.domain.hashCode() * 31, 31, this.winner);
        result = HashUtil.mixString(result, 31, this.net);
        result = HashUtil.mixString(result, 31, this.rttBucket);
        result = HashUtil.mixString(result, 31, this.deviceBucket);
        result = HashUtil.mixString(result, 31, this.appVer);
        result = Bits.mixLong(result, 31, this.ts);
        result = HashUtil.mixString(result, 31, this.probeKind);
        result = HashUtil.mixString(result, 31, this.via);
        // Handled inline because pkgProxy may be null: null contributes 0, so a running result r
        // becomes r * 31.
        result = (result + (this.pkgProxy == null ? 0 : this.pkgProxy.hashCode())) * 31;
        result = HashUtil.mixString(result, 31, this.lane);
        result = HashUtil.mixString(result, 31, this.decision);
        result = HashUtil.mixString(result, 31, this.packageName);
        result = HashUtil.mixString(result, 31, this.error);
        result = HashUtil.mixString(result, 31, this.eventId);
        result = HashUtil.mixString(result, 31, this.sessionId);
        result = HashUtil.mixString(result, 31, this.rule);
        result = HashUtil.mixString(result, 31, this.configRev);
        result = HashUtil.mixString(result, 31, this.rulesHash);
        result = HashUtil.mixString(result, 31, this.routeMode);
        result = HashUtil.mixString(result, 31, this.observedOutbound);
        result = HashUtil.mixString(result, 31, this.inferredOutbound);
        result = HashUtil.mixString(result, 31, this.inferReason);
        result = HashUtil.mixString(result, 31, this.directStage);
        result = HashUtil.mixString(result, 31, this.proxyStage);
        result = HashUtil.mixString(result, 31, this.probeErr);
        result = HashUtil.mixString(result, 31, this.bizErr);
        result = HashUtil.mixString(result, 31, this.dedupKey);
        result = Bits.mixBoolean(result, 31, this.privacy);
        result = HashUtil.mixString(result, 31, this.destEndpoint);
        result = Bits.mixLong(result, 31, this.bytesUp);
        result = Bits.mixLong(result, 31, this.bytesDown);
        result = HashUtil.mixString(result, 31, this.rttSource);
        result = HashUtil.mixString(result, 31, this.winnerSource);
        // The last field is added without a trailing multiply, which ends the chain.
        return this.bizReason.hashCode() + result;
    }

    @Override
    public final String toString() {
        // Labels follow the field names except "pkg" and "err", which print packageName and error;
        // null fields print as "null" through StringBuilder.append.
        StringBuilder sb = new StringBuilder("RouteSample(domain=");
        sb.append(this.domain);
        sb.append(", winner=");
        sb.append(this.winner);
        sb.append(", net=");
        sb.append(this.net);
        sb.append(", rttBucket=");
        sb.append(this.rttBucket);
        sb.append(", deviceBucket=");
        sb.append(this.deviceBucket);
        sb.append(", appVer=");
        sb.append(this.appVer);
        sb.append(", ts=");
        sb.append(this.ts);
        sb.append(", probeKind=");
        sb.append(this.probeKind);
        sb.append(", via=");
        sb.append(this.via);
        sb.append(", pkgProxy=");
        sb.append(this.pkgProxy);
        sb.append(", lane=");
        sb.append(this.lane);
        sb.append(", decision=");
        sb.append(this.decision);
        sb.append(", pkg=");
        sb.append(this.packageName);
        sb.append(", err=");
        sb.append(this.error);
        sb.append(", eventId=");
        sb.append(this.eventId);
        sb.append(", sessionId=");
        sb.append(this.sessionId);
        sb.append(", rule=");
        sb.append(this.rule);
        sb.append(", configRev=");
        sb.append(this.configRev);
        sb.append(", rulesHash=");
        sb.append(this.rulesHash);
        sb.append(", routeMode=");
        sb.append(this.routeMode);
        sb.append(", observedOutbound=");
        sb.append(this.observedOutbound);
        sb.append(", inferredOutbound=");
        sb.append(this.inferredOutbound);
        sb.append(", inferReason=");
        sb.append(this.inferReason);
        sb.append(", directStage=");
        sb.append(this.directStage);
        sb.append(", proxyStage=");
        sb.append(this.proxyStage);
        sb.append(", probeErr=");
        sb.append(this.probeErr);
        sb.append(", bizErr=");
        sb.append(this.bizErr);
        sb.append(", dedupKey=");
        sb.append(this.dedupKey);
        sb.append(", privacy=");
        sb.append(this.privacy);
        sb.append(", destEndpoint=");
        sb.append(this.destEndpoint);
        sb.append(", bytesUp=");
        sb.append(this.bytesUp);
        sb.append(", bytesDown=");
        sb.append(this.bytesDown);
        sb.append(", rttSource=");
        sb.append(this.rttSource);
        sb.append(", winnerSource=");
        sb.append(this.winnerSource);
        sb.append(", bizReason=");
        sb.append(this.bizReason);
        sb.append(")");
        return sb.toString();
    }
}
