/*
 * Immutable value holding the outcome of a route probe: the winning RouteChoice, optional
 * round-trip times for the direct and proxy attempts, a time-to-live, and text fields for the
 * probe kind, an overall error and each side's stage and error. It has no behaviour beyond value
 * equality, hashing and a readable toString, and all three cover every one of the ten fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ProbeDecision {
    public final RouteChoice winner;

    /**
     * May be null: equals treats two nulls as equal, and hashCode counts a null as 0.
     */
    public final Integer rttDirectMs;

    public final Integer rttProxyMs;

    public final int ttlMs;

    public final String probeKind;

    public final String err;

    public final String directStage;

    public final String proxyStage;

    public final String directErr;

    public final String proxyErr;


    public ProbeDecision(RouteChoice winner, Integer rttDirectMs, Integer rttProxyMs, long ttlMs, String probeKind, String err, String directStage, String proxyStage, String directErr, String proxyErr) {
        this.winner = winner;
        this.rttDirectMs = rttDirectMs;
        this.rttProxyMs = rttProxyMs;
        // The ttl arrives as a long but is kept as an int, and equals, hashCode and toString all
        // work on that int value.
        this.ttlMs = (int) ttlMs;
        this.probeKind = probeKind;
        this.err = err;
        this.directStage = directStage;
        this.proxyStage = proxyStage;
        this.directErr = directErr;
        this.proxyErr = proxyErr;
    }

    @Override
    public final boolean equals(Object object) {
        if (this != object) {
            if (object instanceof ProbeDecision probeDecision) {
                // winner is compared by identity and the other fields with Kotlin's null-safe
                // Intrinsics.areEqual, so two decisions whose error fields are both null still
                // compare equal.
                if (this.winner == probeDecision.winner && Intrinsics.areEqual(this.rttDirectMs, probeDecision.rttDirectMs) && Intrinsics.areEqual(this.rttProxyMs, probeDecision.rttProxyMs) && this.ttlMs == probeDecision.ttlMs && Intrinsics.areEqual(this.probeKind, probeDecision.probeKind) && Intrinsics.areEqual(this.err, probeDecision.err) && Intrinsics.areEqual(this.directStage, probeDecision.directStage) && Intrinsics.areEqual(this.proxyStage, probeDecision.proxyStage) && Intrinsics.areEqual(this.directErr, probeDecision.directErr) && Intrinsics.areEqual(this.proxyErr, probeDecision.proxyErr)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Integer integer = this.rttDirectMs;
        int result = this.winner.hashCode() * 31;
        int hashCodeA4 = integer == null ? 0 : integer.hashCode();
        Integer result2 = this.rttProxyMs;
        int result3 = result2 == null ? 0 : result2.hashCode();
        // winner and proxyErr are dereferenced directly, so both must be non-null here; the chain
        // multiplies by 31 between fields, folding in ttlMs, then probeKind, err, both stages and
        // directErr through the helpers, and adds proxyErr's hash last.
        return this.proxyErr.hashCode() + HashUtil.mixString(HashUtil.mixString(HashUtil.mixString(HashUtil.mixString(HashUtil.mixString(Bits.mixInt(this.ttlMs, (((result + hashCodeA4) * 31) + result3) * 31, 31), 31, this.probeKind), 31, this.err), 31, this.directStage), 31, this.proxyStage), 31, this.directErr);
    }

    @Override
    public final String toString() {
        // ttlMs is widened back to long only for printing, so the text shows the stored int value.
        long ttlMs = this.ttlMs;
        StringBuilder sb = new StringBuilder();
        sb.append("ProbeDecision(winner=");
        sb.append(this.winner);
        sb.append(", rttDirectMs=");
        sb.append(this.rttDirectMs);
        sb.append(", rttProxyMs=");
        sb.append(this.rttProxyMs);
        sb.append(", ttlMs=");
        sb.append(ttlMs);
        Bits.appendAll(sb, ", probeKind=", this.probeKind, ", err=", this.err);
        Bits.appendAll(sb, ", directStage=", this.directStage, ", proxyStage=", this.proxyStage);
        Bits.appendAll(sb, ", directErr=", this.directErr, ", proxyErr=", this.proxyErr);
        sb.append(")");
        return sb.toString();
    }
}
