/*
 * Holds one session's counters, identifiers, connection timings and unlisted-package data as an
 * immutable value with public final fields. The short constructor fills the counters and
 * identifiers, can force selected ones to false or zero through a bit mask, puts fixed literals
 * into appVer and configRev, and leaves the outcome, timing and catalog fields empty, null or
 * zero. withSnapshot later returns a new digest whose outcome and timings come from a
 * ConnectTimings. It does this through copy$default, which takes each trailing field from the old
 * digest or from an argument according to mask bits. equals, hashCode and toString cover every
 * field.
 */
package unnamed;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import java.util.List;

public final class SessionDigest {
    public final String net;
    public final int learned;
    public final int prefetchProxy;
    public final int prefetchDirect;
    public final int prefetchNeither;
    public final int prefetchBoth;
    public final String deviceBucket;
    public final String appVer;
    /**
     * Stored as a primitive long, so unlike the timing fields below it can never be null; equals
     * compares it with != and both constructors require a value.
     */
    public final long ts;
    public final boolean pkgProxy;
    public final int playViaProxy;
    public final int playViaDirect;
    public final int playViaUnknown;
    public final int playTagBlock;
    public final int playTagUnknown;
    public final int playReasonClosedEmpty;
    public final int playReasonStrict;
    public final int playReasonNone;
    public final int douyinViaProxy;
    public final int douyinViaDirect;
    public final int douyinViaUnknown;
    public final int skippedProbe;
    public final String sessionId;
    public final String configRev;
    public final String rulesHash;
    public final String routeMode;
    public final String connectOutcome;
    /**
     * The seven Long timing fields are nullable. The short constructor sets all of them to null,
     * and only copy$default (reached through withSnapshot) fills them in.
     */
    public final Long clickToShownMs;
    public final Long clickToConnectedMs;
    public final Long connectListMs;
    public final Long connectCoreMs;
    public final Long connectProofMs;
    public final Long connectMaskMs;
    public final Long connectPreServiceMs;
    /**
     * Raw List, set to EmptyList.INSTANCE by the short constructor. withSnapshot keeps whatever
     * the source digest holds, and equals compares it through Intrinsics.areEqual, so two lists
     * with the same elements in the same order match.
     */
    public final List unlistedPkgs;
    /**
     * Nothing in this class derives this count from unlistedPkgs: the short constructor sets 0 and
     * the copy path carries it over unchanged.
     */
    public final int unlistedPkgsN;
    public final String catalogRev;
    public final String catalogSource;

    /**
     * Convenience constructor that delegates to the full one and takes no appVer, configRev,
     * outcome, timing, package or catalog argument. mask is read only for bits 512 through 2097152
     * (bits 9 to 21). Each of those bits replaces one parameter, from pkgProxy through
     * skippedProbe, with false or 0, so lower bits have no effect and net through ts, sessionId,
     * rulesHash and routeMode are always passed through.
     */
    public SessionDigest(String net, int learned, int prefetchProxy, int prefetchDirect, int prefetchNeither, int prefetchBoth, String deviceBucket, long ts, boolean pkgProxy, int playViaProxy, int playViaDirect, int playViaUnknown, int playTagBlock, int playTagUnknown, int playReasonClosedEmpty, int playReasonStrict, int playReasonNone, int douyinViaProxy, int douyinViaDirect, int douyinViaUnknown, int skippedProbe, String sessionId, String rulesHash, String routeMode, int mask) {
        // Worked example: mask 0 keeps every argument, and mask 512 forces pkgProxy to false
        // whatever was passed. Mask 3072 (1024 + 2048) zeroes playViaProxy and playViaDirect while
        // the other counters keep their arguments. The trailing arguments give an empty
        // connectOutcome, null for all seven timings, an empty list with unlistedPkgsN 0, and
        // empty catalogRev and catalogSource.
        this(net, learned, prefetchProxy, prefetchDirect, prefetchNeither, prefetchBoth, deviceBucket, "0.1.69", ts, (mask & 512) != 0 ? false : pkgProxy, (mask & 1024) != 0 ? 0 : playViaProxy, (mask & 2048) != 0 ? 0 : playViaDirect, (mask & 4096) != 0 ? 0 : playViaUnknown, (mask & 8192) != 0 ? 0 : playTagBlock, (mask & 16384) != 0 ? 0 : playTagUnknown, (mask & 32768) != 0 ? 0 : playReasonClosedEmpty, (mask & 65536) != 0 ? 0 : playReasonStrict, (mask & 131072) != 0 ? 0 : playReasonNone, (mask & 262144) != 0 ? 0 : douyinViaProxy, (mask & 524288) != 0 ? 0 : douyinViaDirect, (mask & 1048576) != 0 ? 0 : douyinViaUnknown, (mask & 2097152) != 0 ? 0 : skippedProbe, sessionId, "0159", rulesHash, routeMode, "", null, null, null, null, null, null, null, EmptyList.INSTANCE, 0, "", "");
    }

    /**
     * Builds a new digest that copies every field up to routeMode from sessionDigest unchanged and
     * chooses each of the twelve trailing fields separately: a set bit keeps the source digest's
     * value and a clear bit takes the argument. mask bits 26 to 31 cover connectOutcome through
     * connectProofMs, and mask2 bits 0 to 5 cover connectMaskMs through catalogSource. mask bits 0
     * to 25 and mask2 bits above 5 are never read.
     */
    public static SessionDigest copy$default(SessionDigest sessionDigest, String connectOutcome, Long clickToShownMs, Long clickToConnectedMs, Long connectListMs, Long connectCoreMs, Long connectProofMs, Long connectMaskMs, Long connectPreServiceMs, List unlistedPkgs, int unlistedPkgsN, String catalogRev, String catalogSource, int mask, int mask2) {
        String outcome;
        String rev;
        String source;
        if ((mask & 67108864) != 0) {
            outcome = sessionDigest.connectOutcome;
        } else {
            outcome = connectOutcome;
        }
        Long shownMs = (mask & 134217728) != 0 ? sessionDigest.clickToShownMs : clickToShownMs;
        Long connectedMs = (mask & 268435456) != 0 ? sessionDigest.clickToConnectedMs : clickToConnectedMs;
        Long listMs = (mask & 536870912) != 0 ? sessionDigest.connectListMs : connectListMs;
        Long coreMs = (mask & 1073741824) != 0 ? sessionDigest.connectCoreMs : connectCoreMs;
        // Integer.MIN_VALUE is the sign bit, bit 31, so this test holds exactly when mask is
        // negative.
        Long proofMs = (mask & Integer.MIN_VALUE) != 0 ? sessionDigest.connectProofMs : connectProofMs;
        Long maskMs = (mask2 & 1) != 0 ? sessionDigest.connectMaskMs : connectMaskMs;
        Long preServiceMs = (mask2 & 2) != 0 ? sessionDigest.connectPreServiceMs : connectPreServiceMs;
        List pkgs;
        if ((mask2 & 4) != 0) {
            pkgs = sessionDigest.unlistedPkgs;
        } else {
            pkgs = unlistedPkgs;
        }
        int pkgsN = (mask2 & 8) != 0 ? sessionDigest.unlistedPkgsN : unlistedPkgsN;
        if ((mask2 & 16) != 0) {
            rev = sessionDigest.catalogRev;
        } else {
            rev = catalogRev;
        }
        if ((mask2 & 32) != 0) {
            source = sessionDigest.catalogSource;
        } else {
            source = catalogSource;
        }
        // getClass() on a null reference throws NullPointerException. These calls therefore make
        // the build fail before construction if any String or the List the new digest will hold is
        // null; the Long timings are not checked and may be null.
        sessionDigest.net.getClass();
        sessionDigest.deviceBucket.getClass();
        sessionDigest.appVer.getClass();
        sessionDigest.sessionId.getClass();
        sessionDigest.configRev.getClass();
        sessionDigest.rulesHash.getClass();
        sessionDigest.routeMode.getClass();
        // These four checks test the chosen values, not the source fields. A null argument whose
        // mask bit is clear fails here, while a null argument whose bit is set is ignored.
        outcome.getClass();
        pkgs.getClass();
        rev.getClass();
        source.getClass();
        // Everything before connectOutcome, including appVer and configRev, comes straight from
        // the source digest, so a copy never alters the identifiers, counters or ts.
        return new SessionDigest(sessionDigest.net, sessionDigest.learned, sessionDigest.prefetchProxy, sessionDigest.prefetchDirect, sessionDigest.prefetchNeither, sessionDigest.prefetchBoth, sessionDigest.deviceBucket, sessionDigest.appVer, sessionDigest.ts, sessionDigest.pkgProxy, sessionDigest.playViaProxy, sessionDigest.playViaDirect, sessionDigest.playViaUnknown, sessionDigest.playTagBlock, sessionDigest.playTagUnknown, sessionDigest.playReasonClosedEmpty, sessionDigest.playReasonStrict, sessionDigest.playReasonNone, sessionDigest.douyinViaProxy, sessionDigest.douyinViaDirect, sessionDigest.douyinViaUnknown, sessionDigest.skippedProbe, sessionDigest.sessionId, sessionDigest.configRev, sessionDigest.rulesHash, sessionDigest.routeMode, outcome, shownMs, connectedMs, listMs, coreMs, proofMs, maskMs, preServiceMs, pkgs, pkgsN, rev, source);
    }

    /**
     * Returns a new digest and leaves this one untouched. The outcome and all seven timings come
     * from timings, while the package list, its count and both catalog fields are kept from this
     * digest. The null and 0 arguments passed for those four are ignored because their mask2 bits
     * are set.
     */
    public final SessionDigest withSnapshot(ConnectTimings timings) {
        // Worked mask values: 67108863 is 2^26 - 1, so bits 0 to 25 are set and bits 26 to 31 are
        // clear. copy$default never reads bits 0 to 25, and the clear bits make connectOutcome
        // through connectProofMs take the timings values. 60 is 4 + 8 + 16 + 32, which keeps
        // unlistedPkgs, unlistedPkgsN, catalogRev and catalogSource, while clear bits 0 and 1 take
        // connectMaskMs and connectPreServiceMs from timings. A null timings.outcome throws
        // NullPointerException inside copy$default.
        return copy$default(this, timings.outcome, timings.clickToShownMs, timings.clickToConnectedMs, timings.connectListMs, timings.connectCoreMs, timings.connectProofMs, timings.connectMaskMs, timings.connectPreServiceMs, null, 0, null, null, 67108863, 60);
    }

    /**
     * Value equality over every field in declaration order. Reference fields go through
     * Intrinsics.areEqual, which treats two nulls as equal, so digests with null timings in the
     * same places still match.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The class is final, so instanceof admits only SessionDigest objects and the comparison
        // stays symmetric.
        if (!(obj instanceof SessionDigest)) {
            return false;
        }
        SessionDigest sessionDigest = (SessionDigest) obj;
        if (!Intrinsics.areEqual(this.net, sessionDigest.net) || this.learned != sessionDigest.learned || this.prefetchProxy != sessionDigest.prefetchProxy || this.prefetchDirect != sessionDigest.prefetchDirect || this.prefetchNeither != sessionDigest.prefetchNeither || this.prefetchBoth != sessionDigest.prefetchBoth || !Intrinsics.areEqual(this.deviceBucket, sessionDigest.deviceBucket) || !Intrinsics.areEqual(this.appVer, sessionDigest.appVer) || this.ts != sessionDigest.ts || this.pkgProxy != sessionDigest.pkgProxy || this.playViaProxy != sessionDigest.playViaProxy || this.playViaDirect != sessionDigest.playViaDirect || this.playViaUnknown != sessionDigest.playViaUnknown || this.playTagBlock != sessionDigest.playTagBlock || this.playTagUnknown != sessionDigest.playTagUnknown || this.playReasonClosedEmpty != sessionDigest.playReasonClosedEmpty || this.playReasonStrict != sessionDigest.playReasonStrict || this.playReasonNone != sessionDigest.playReasonNone || this.douyinViaProxy != sessionDigest.douyinViaProxy || this.douyinViaDirect != sessionDigest.douyinViaDirect || this.douyinViaUnknown != sessionDigest.douyinViaUnknown || this.skippedProbe != sessionDigest.skippedProbe || !Intrinsics.areEqual(this.sessionId, sessionDigest.sessionId) || !Intrinsics.areEqual(this.configRev, sessionDigest.configRev) || !Intrinsics.areEqual(this.rulesHash, sessionDigest.rulesHash) || !Intrinsics.areEqual(this.routeMode, sessionDigest.routeMode) || !Intrinsics.areEqual(this.connectOutcome, sessionDigest.connectOutcome) || !Intrinsics.areEqual(this.clickToShownMs, sessionDigest.clickToShownMs) || !Intrinsics.areEqual(this.clickToConnectedMs, sessionDigest.clickToConnectedMs) || !Intrinsics.areEqual(this.connectListMs, sessionDigest.connectListMs) || !Intrinsics.areEqual(this.connectCoreMs, sessionDigest.connectCoreMs) || !Intrinsics.areEqual(this.connectProofMs, sessionDigest.connectProofMs) || !Intrinsics.areEqual(this.connectMaskMs, sessionDigest.connectMaskMs) || !Intrinsics.areEqual(this.connectPreServiceMs, sessionDigest.connectPreServiceMs) || !Intrinsics.areEqual(this.unlistedPkgs, sessionDigest.unlistedPkgs) || this.unlistedPkgsN != sessionDigest.unlistedPkgsN || !Intrinsics.areEqual(this.catalogRev, sessionDigest.catalogRev) || !Intrinsics.areEqual(this.catalogSource, sessionDigest.catalogSource)) {
            return false;
        }
        return true;
    }

    /**
     * Folds the fields in the same order as equals, multiplying by 31 between steps through the
     * Bits and HashUtil helpers and inline arithmetic. net is dereferenced directly, so hashing a
     * digest whose net is null throws NullPointerException.
     */
    public final int hashCode() {
        int result = this.net.hashCode() * 31;
        result = Bits.mixInt(this.learned, result, 31);
        result = Bits.mixInt(this.prefetchProxy, result, 31);
        result = Bits.mixInt(this.prefetchDirect, result, 31);
        result = Bits.mixInt(this.prefetchNeither, result, 31);
        result = Bits.mixBoolean(Bits.mixLong(HashUtil.mixString(HashUtil.mixString(Bits.mixInt(this.prefetchBoth, result, 31), 31, this.deviceBucket), 31, this.appVer), 31, this.ts), 31, this.pkgProxy);
        result = Bits.mixInt(this.playViaProxy, result, 31);
        result = Bits.mixInt(this.playViaDirect, result, 31);
        result = Bits.mixInt(this.playViaUnknown, result, 31);
        result = Bits.mixInt(this.playTagBlock, result, 31);
        result = Bits.mixInt(this.playTagUnknown, result, 31);
        result = Bits.mixInt(this.playReasonClosedEmpty, result, 31);
        result = Bits.mixInt(this.playReasonStrict, result, 31);
        result = Bits.mixInt(this.playReasonNone, result, 31);
        result = Bits.mixInt(this.douyinViaProxy, result, 31);
        result = Bits.mixInt(this.douyinViaDirect, result, 31);
        result = Bits.mixInt(this.douyinViaUnknown, result, 31);
        result = HashUtil.mixString(HashUtil.mixString(HashUtil.mixString(HashUtil.mixString(HashUtil.mixString(Bits.mixInt(this.skippedProbe, result, 31), 31, this.sessionId), 31, this.configRev), 31, this.rulesHash), 31, this.routeMode), 31, this.connectOutcome);
        // A null timing contributes 0 before the multiply. Long.valueOf(0).hashCode() is also 0,
        // so a null timing and a 0L timing hash the same even though equals tells them apart.
        result = (result + (this.clickToShownMs == null ? 0 : this.clickToShownMs.hashCode())) * 31;
        result = (result + (this.clickToConnectedMs == null ? 0 : this.clickToConnectedMs.hashCode())) * 31;
        result = (result + (this.connectListMs == null ? 0 : this.connectListMs.hashCode())) * 31;
        result = (result + (this.connectCoreMs == null ? 0 : this.connectCoreMs.hashCode())) * 31;
        result = (result + (this.connectProofMs == null ? 0 : this.connectProofMs.hashCode())) * 31;
        result = (result + (this.connectMaskMs == null ? 0 : this.connectMaskMs.hashCode())) * 31;
        result = (result + (this.connectPreServiceMs == null ? 0 : this.connectPreServiceMs.hashCode())) * 31;
        result = HashUtil.mixList(this.unlistedPkgs, result, 31);
        result = HashUtil.mixString(Bits.mixInt(this.unlistedPkgsN, result, 31), 31, this.catalogRev);
        // catalogSource is added last, with no further multiply by 31, and like net it is
        // dereferenced directly.
        return this.catalogSource.hashCode() + result;
    }

    /**
     * Renders SessionDigest(name=value, ...) with the fields in declaration order.
     * StringBuilder.append prints a null reference as "null", so an unfilled timing shows as
     * clickToShownMs=null.
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("SessionDigest(net=");
        sb.append(this.net);
        sb.append(", learned=");
        sb.append(this.learned);
        sb.append(", prefetchProxy=");
        sb.append(this.prefetchProxy);
        sb.append(", prefetchDirect=");
        sb.append(this.prefetchDirect);
        sb.append(", prefetchNeither=");
        sb.append(this.prefetchNeither);
        sb.append(", prefetchBoth=");
        sb.append(this.prefetchBoth);
        sb.append(", deviceBucket=");
        Bits.appendAll(sb, this.deviceBucket, ", appVer=", this.appVer, ", ts=");
        sb.append(this.ts);
        sb.append(", pkgProxy=");
        sb.append(this.pkgProxy);
        sb.append(", playViaProxy=");
        sb.append(this.playViaProxy);
        sb.append(", playViaDirect=");
        sb.append(this.playViaDirect);
        sb.append(", playViaUnknown=");
        sb.append(this.playViaUnknown);
        sb.append(", playTagBlock=");
        sb.append(this.playTagBlock);
        sb.append(", playTagUnknown=");
        sb.append(this.playTagUnknown);
        sb.append(", playReasonClosedEmpty=");
        sb.append(this.playReasonClosedEmpty);
        sb.append(", playReasonStrict=");
        sb.append(this.playReasonStrict);
        sb.append(", playReasonNone=");
        sb.append(this.playReasonNone);
        sb.append(", douyinViaProxy=");
        sb.append(this.douyinViaProxy);
        sb.append(", douyinViaDirect=");
        sb.append(this.douyinViaDirect);
        sb.append(", douyinViaUnknown=");
        sb.append(this.douyinViaUnknown);
        sb.append(", skippedProbe=");
        sb.append(this.skippedProbe);
        Bits.appendAll(sb, ", sessionId=", this.sessionId, ", configRev=", this.configRev);
        Bits.appendAll(sb, ", rulesHash=", this.rulesHash, ", routeMode=", this.routeMode);
        sb.append(", connectOutcome=");
        sb.append(this.connectOutcome);
        sb.append(", clickToShownMs=");
        sb.append(this.clickToShownMs);
        sb.append(", clickToConnectedMs=");
        sb.append(this.clickToConnectedMs);
        sb.append(", connectListMs=");
        sb.append(this.connectListMs);
        sb.append(", connectCoreMs=");
        sb.append(this.connectCoreMs);
        sb.append(", connectProofMs=");
        sb.append(this.connectProofMs);
        sb.append(", connectMaskMs=");
        sb.append(this.connectMaskMs);
        sb.append(", connectPreServiceMs=");
        sb.append(this.connectPreServiceMs);
        sb.append(", unlistedPkgs=");
        sb.append(this.unlistedPkgs);
        sb.append(", unlistedPkgsN=");
        sb.append(this.unlistedPkgsN);
        Bits.appendAll(sb, ", catalogRev=", this.catalogRev, ", catalogSource=", this.catalogSource);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Full constructor that stores each argument as given, keeping the list reference rather than
     * a copy of it. Only sessionId and routeMode are null-checked here; the other reference fields
     * are stored even when null.
     */
    public SessionDigest(String net, int learned, int prefetchProxy, int prefetchDirect, int prefetchNeither, int prefetchBoth, String deviceBucket, String appVer, long ts, boolean pkgProxy, int playViaProxy, int playViaDirect, int playViaUnknown, int playTagBlock, int playTagUnknown, int playReasonClosedEmpty, int playReasonStrict, int playReasonNone, int douyinViaProxy, int douyinViaDirect, int douyinViaUnknown, int skippedProbe, String sessionId, String configRev, String rulesHash, String routeMode, String connectOutcome, Long clickToShownMs, Long clickToConnectedMs, Long connectListMs, Long connectCoreMs, Long connectProofMs, Long connectMaskMs, Long connectPreServiceMs, List unlistedPkgs, int unlistedPkgsN, String catalogRev, String catalogSource) {
        // getClass() on null throws NullPointerException, so a null sessionId or routeMode stops
        // construction before any field is set.
        sessionId.getClass();
        routeMode.getClass();
        this.net = net;
        this.learned = learned;
        this.prefetchProxy = prefetchProxy;
        this.prefetchDirect = prefetchDirect;
        this.prefetchNeither = prefetchNeither;
        this.prefetchBoth = prefetchBoth;
        this.deviceBucket = deviceBucket;
        this.appVer = appVer;
        this.ts = ts;
        this.pkgProxy = pkgProxy;
        this.playViaProxy = playViaProxy;
        this.playViaDirect = playViaDirect;
        this.playViaUnknown = playViaUnknown;
        this.playTagBlock = playTagBlock;
        this.playTagUnknown = playTagUnknown;
        this.playReasonClosedEmpty = playReasonClosedEmpty;
        this.playReasonStrict = playReasonStrict;
        this.playReasonNone = playReasonNone;
        this.douyinViaProxy = douyinViaProxy;
        this.douyinViaDirect = douyinViaDirect;
        this.douyinViaUnknown = douyinViaUnknown;
        this.skippedProbe = skippedProbe;
        this.sessionId = sessionId;
        this.configRev = configRev;
        this.rulesHash = rulesHash;
        this.routeMode = routeMode;
        this.connectOutcome = connectOutcome;
        this.clickToShownMs = clickToShownMs;
        this.clickToConnectedMs = clickToConnectedMs;
        this.connectListMs = connectListMs;
        this.connectCoreMs = connectCoreMs;
        this.connectProofMs = connectProofMs;
        this.connectMaskMs = connectMaskMs;
        this.connectPreServiceMs = connectPreServiceMs;
        this.unlistedPkgs = unlistedPkgs;
        this.unlistedPkgsN = unlistedPkgsN;
        this.catalogRev = catalogRev;
        this.catalogSource = catalogSource;
    }
}
