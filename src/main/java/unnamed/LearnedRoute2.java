/*
 * Holds one immutable learned route for a domain on a network kind: which route won, the direct
 * and proxy round trips, when it was learned and how long it stays valid, plus probe, error and
 * origin details. isFresh compares the route's age against ttlMs. copyWith builds a new instance,
 * choosing field by field through a bit mask between the source's values and the supplied ones.
 * equals and hashCode cover all 25 fields, so two routes that differ only in syncGen or one origin
 * string are unequal. LearnedRouteDao reads these objects from the learned table and writes them
 * back.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class LearnedRoute2 {
    /**
     * Stored in the pkg column and labelled pkg= in toString.
     */
    public final String clientPackage;

    public final String decision;

    public final String directErr;

    public final String directStage;

    public final String domain;

    public final String err;

    /**
     * Start of the validity window in milliseconds. isFresh measures age from here, and
     * LearnedRouteDao.save drops the rows with the smallest value of this first.
     */
    public final long learnedAtMs;

    /**
     * Must be non-null. equals compares it by reference, and the DAO stores it as net.id().
     */
    public final NetworkKind net;

    public final String originHash;

    public final String originRev;

    public final String originSession;

    /**
     * copyWith replaces this with a fixed literal unless mask bit 1048576 is set.
     */
    public final String originVer;

    public final String priorWinner;

    /**
     * Persisted in the policy_rev column.
     */
    public final int policy;

    public final String probeKind;

    public final String proxyErr;

    public final String proxyStage;

    /**
     * May be null. The DAO reads a SQL NULL back as null through readNullableInt rather than as a
     * number.
     */
    public final Integer rttDirectMs;

    public final Integer rttProxyMs;

    /**
     * Written to the database as 1 or 0 and read back as true for any nonzero value.
     */
    public final boolean suppressed;

    /**
     * LearnedRouteDao.save sets this to the stored row's value plus one on every write, so a new
     * row starts at 1.
     */
    public final long syncGen;

    /**
     * Length of the validity window in milliseconds, counted from learnedAtMs.
     */
    public final long ttlMs;

    public final String via;

    public final String viaOrigin;

    /**
     * Must be non-null. It is stored as its lowercase name and compared by reference in equals.
     */
    public final RouteChoice winner;

    public LearnedRoute2(
            String domain,
            NetworkKind net,
            RouteChoice winner,
            Integer rttDirectMs,
            Integer rttProxyMs,
            long learnedAtMs,
            long ttlMs,
            String probeKind,
            String via,
            String decision,
            String clientPackage,
            String err,
            String directStage,
            String proxyStage,
            String directErr,
            String proxyErr,
            boolean suppressed,
            String priorWinner,
            int policy,
            long syncGen,
            String originVer,
            String originRev,
            String originHash,
            String originSession,
            String viaOrigin) {
        // getClass() here serves only as a null check. A null net, winner, probeKind, directErr or
        // proxyErr throws NullPointerException, while the other strings and both round-trip values
        // may be null.
        net.getClass();
        winner.getClass();
        this.domain = domain;
        this.net = net;
        this.winner = winner;
        this.rttDirectMs = rttDirectMs;
        this.rttProxyMs = rttProxyMs;
        this.learnedAtMs = learnedAtMs;
        this.ttlMs = ttlMs;
        probeKind.getClass();
        this.probeKind = probeKind;
        this.via = via;
        this.decision = decision;
        this.clientPackage = clientPackage;
        this.err = err;
        this.directStage = directStage;
        this.proxyStage = proxyStage;
        directErr.getClass();
        this.directErr = directErr;
        proxyErr.getClass();
        this.proxyErr = proxyErr;
        this.suppressed = suppressed;
        this.priorWinner = priorWinner;
        this.policy = policy;
        this.syncGen = syncGen;
        this.originVer = originVer;
        this.originRev = originRev;
        this.originHash = originHash;
        this.originSession = originSession;
        this.viaOrigin = viaOrigin;
    }

    /** True while the route is still within its time to live at {@code nowMs}. */
    public final boolean isFresh(long nowMs) {
        // Uses a strict less-than. Learned at 1000 with ttl 500, the route is fresh at 1499 (499 <
        // 500) and stale at 1500. A nowMs earlier than learnedAtMs gives a negative age, which
        // counts as fresh for any positive ttl, and a ttl of 0 or less is never fresh once nowMs
        // is at or after learnedAtMs.
        return nowMs - this.learnedAtMs < this.ttlMs;
    }

    /**
     * A set mask bit keeps the source's value and a clear bit takes the argument: 256 via, 512
     * decision, 1024 clientPackage, 4096 directStage, 8192 proxyStage, 16384 directErr, 32768
     * proxyErr, 524288 syncGen, 4194304 originHash, 8388608 originSession, 16777216 viaOrigin.
     * domain, net, winner, both round trips, learnedAtMs, ttlMs, probeKind, err, suppressed,
     * priorWinner and policy always come from the source.
     */
    public static LearnedRoute2 copyWith(
            LearnedRoute2 copy,
            String via,
            String decision,
            String clientPackage,
            String directStage,
            String proxyStage,
            String directErr,
            String proxyErr,
            long syncGen,
            String originHash,
            String originSession,
            String viaOrigin,
            int mask) {
        String domain = copy.domain;
        NetworkKind net = copy.net;
        RouteChoice winner = copy.winner;
        Integer rttDirectMs = copy.rttDirectMs;
        Integer rttProxyMs = copy.rttProxyMs;
        long learnedAtMs = copy.learnedAtMs;
        long ttlMs = copy.ttlMs;
        String probeKind = copy.probeKind;
        String newVia = ((mask & 256) != 0) ? copy.via : via;
        String newDecision = ((mask & 512) != 0) ? copy.decision : decision;
        String newClientPackage = ((mask & 1024) != 0) ? copy.clientPackage : clientPackage;
        String err = copy.err;
        String newDirectStage = ((mask & 4096) != 0) ? copy.directStage : directStage;
        String newProxyStage = ((mask & 8192) != 0) ? copy.proxyStage : proxyStage;
        String newDirectErr = ((mask & 16384) != 0) ? copy.directErr : directErr;
        String newProxyErr = ((mask & 32768) != 0) ? copy.proxyErr : proxyErr;
        boolean suppressed = copy.suppressed;
        String priorWinner = copy.priorWinner;
        int policy = copy.policy;
        long newSyncGen = ((mask & 524288) != 0) ? copy.syncGen : syncGen;
        // originVer and originRev have no parameter. Bit 1048576 or 2097152 keeps the source's
        // value, and a clear bit substitutes the literal shown.
        String originVer = ((mask & 1048576) != 0) ? copy.originVer : "0.1.69";
        String originRev = ((mask & 2097152) != 0) ? copy.originRev : "0159";
        String newOriginHash = ((mask & 4194304) != 0) ? copy.originHash : originHash;
        String newOriginSession = ((mask & 8388608) != 0) ? copy.originSession : originSession;
        // Every string field except viaOrigin must be non-null at this point. A clear bit with a
        // null argument, or a null carried over from the source, throws NullPointerException
        // before any object is built.
        domain.getClass();
        net.getClass();
        winner.getClass();
        probeKind.getClass();
        newVia.getClass();
        newDecision.getClass();
        newClientPackage.getClass();
        err.getClass();
        newDirectStage.getClass();
        newProxyStage.getClass();
        newDirectErr.getClass();
        newProxyErr.getClass();
        priorWinner.getClass();
        originVer.getClass();
        originRev.getClass();
        newOriginHash.getClass();
        newOriginSession.getClass();
        return new LearnedRoute2(domain, net, winner, rttDirectMs, rttProxyMs, learnedAtMs, ttlMs, probeKind, newVia, newDecision, newClientPackage, err, newDirectStage, newProxyStage, newDirectErr, newProxyErr, suppressed, priorWinner, policy, newSyncGen, originVer, originRev, newOriginHash, newOriginSession, ((mask & 16777216) != 0) ? copy.viaOrigin : viaOrigin);
    }

    @Override
    public final int hashCode() {
        // Folds each field into a running result with multiplier 31, over the same 25 fields in
        // the same order that equals compares them. domain and viaOrigin are dereferenced
        // directly, so a null in either throws NullPointerException.
        int result = this.domain.hashCode() * 31;
        result = (this.net.hashCode() + result) * 31;
        result = (this.winner.hashCode() + result) * 31;
        result = (result + (this.rttDirectMs == null ? 0 : this.rttDirectMs.hashCode())) * 31;
        result = (result + (this.rttProxyMs != null ? this.rttProxyMs.hashCode() : 0)) * 31;
        result = Bits.mixLong(result, 31, this.learnedAtMs);
        result = Bits.mixLong(result, 31, this.ttlMs);
        result = HashUtil.mixString(result, 31, this.probeKind);
        result = HashUtil.mixString(result, 31, this.via);
        result = HashUtil.mixString(result, 31, this.decision);
        result = HashUtil.mixString(result, 31, this.clientPackage);
        result = HashUtil.mixString(result, 31, this.err);
        result = HashUtil.mixString(result, 31, this.directStage);
        result = HashUtil.mixString(result, 31, this.proxyStage);
        result = HashUtil.mixString(result, 31, this.directErr);
        result = HashUtil.mixString(result, 31, this.proxyErr);
        result = Bits.mixBoolean(result, 31, this.suppressed);
        result = HashUtil.mixString(result, 31, this.priorWinner);
        result = Bits.mixInt(this.policy, result, 31);
        result = Bits.mixLong(result, 31, this.syncGen);
        result = HashUtil.mixString(result, 31, this.originVer);
        result = HashUtil.mixString(result, 31, this.originRev);
        result = HashUtil.mixString(result, 31, this.originHash);
        result = HashUtil.mixString(result, 31, this.originSession);
        return this.viaOrigin.hashCode() + result;
    }

    @Override
    public final String toString() {
        // The prefix reads LearnedRoute rather than the class name, and clientPackage is labelled
        // pkg. Every other label matches its field name.
        StringBuilder sb = new StringBuilder("LearnedRoute(domain=");
        sb.append(this.domain);
        sb.append(", net=");
        sb.append(this.net);
        sb.append(", winner=");
        sb.append(this.winner);
        sb.append(", rttDirectMs=");
        sb.append(this.rttDirectMs);
        sb.append(", rttProxyMs=");
        sb.append(this.rttProxyMs);
        sb.append(", learnedAtMs=");
        sb.append(this.learnedAtMs);
        sb.append(", ttlMs=");
        sb.append(this.ttlMs);
        sb.append(", probeKind=");
        Bits.appendAll(sb, this.probeKind, ", via=", this.via, ", decision=");
        Bits.appendAll(sb, this.decision, ", pkg=", this.clientPackage, ", err=");
        Bits.appendAll(sb, this.err, ", directStage=", this.directStage, ", proxyStage=");
        Bits.appendAll(sb, this.proxyStage, ", directErr=", this.directErr, ", proxyErr=");
        sb.append(this.proxyErr);
        sb.append(", suppressed=");
        sb.append(this.suppressed);
        sb.append(", priorWinner=");
        sb.append(this.priorWinner);
        sb.append(", policy=");
        sb.append(this.policy);
        sb.append(", syncGen=");
        sb.append(this.syncGen);
        sb.append(", originVer=");
        sb.append(this.originVer);
        Bits.appendAll(sb, ", originRev=", this.originRev, ", originHash=", this.originHash);
        Bits.appendAll(sb, ", originSession=", this.originSession, ", viaOrigin=", this.viaOrigin);
        sb.append(")");
        return sb.toString();
    }

    @Override
    public final boolean equals(Object other) {
        // Compares all 25 fields one by one and stops at the first mismatch. Intrinsics.areEqual
        // treats two nulls as equal, while net and winner are compared by reference.
        if (this == other) return true;
        if (!(other instanceof LearnedRoute2)) return false;
        LearnedRoute2 o = (LearnedRoute2) other;
        if (!Intrinsics.areEqual(this.domain, o.domain)) return false;
        if (this.net != o.net) return false;
        if (this.winner != o.winner) return false;
        if (!Intrinsics.areEqual(this.rttDirectMs, o.rttDirectMs)) return false;
        if (!Intrinsics.areEqual(this.rttProxyMs, o.rttProxyMs)) return false;
        if (this.learnedAtMs != o.learnedAtMs) return false;
        if (this.ttlMs != o.ttlMs) return false;
        if (!Intrinsics.areEqual(this.probeKind, o.probeKind)) return false;
        if (!Intrinsics.areEqual(this.via, o.via)) return false;
        if (!Intrinsics.areEqual(this.decision, o.decision)) return false;
        if (!Intrinsics.areEqual(this.clientPackage, o.clientPackage)) return false;
        if (!Intrinsics.areEqual(this.err, o.err)) return false;
        if (!Intrinsics.areEqual(this.directStage, o.directStage)) return false;
        if (!Intrinsics.areEqual(this.proxyStage, o.proxyStage)) return false;
        if (!Intrinsics.areEqual(this.directErr, o.directErr)) return false;
        if (!Intrinsics.areEqual(this.proxyErr, o.proxyErr)) return false;
        if (this.suppressed != o.suppressed) return false;
        if (!Intrinsics.areEqual(this.priorWinner, o.priorWinner)) return false;
        if (this.policy != o.policy) return false;
        if (this.syncGen != o.syncGen) return false;
        if (!Intrinsics.areEqual(this.originVer, o.originVer)) return false;
        if (!Intrinsics.areEqual(this.originRev, o.originRev)) return false;
        if (!Intrinsics.areEqual(this.originHash, o.originHash)) return false;
        if (!Intrinsics.areEqual(this.originSession, o.originSession)) return false;
        if (!Intrinsics.areEqual(this.viaOrigin, o.viaOrigin)) return false;
        return true;
    }
}
