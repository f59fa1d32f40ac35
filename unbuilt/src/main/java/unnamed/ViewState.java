/*
 * Holds one snapshot of everything the screen shows: connection status, the node list and its
 * delays, per-app routing settings and their drafts, rule and source lists, lock and consent
 * switches, and update progress. The full constructor stores its sixty-nine arguments unchanged.
 * The two-argument constructor fills every slot with a starting value, including a line built by
 * libboxStatus. copy$default builds a new snapshot from an old one, using three bit masks to
 * choose, field by field, between the old value and a new argument. equals, hashCode and toString
 * walk the fields in declared order, and every field is final.
 */
package unnamed;

import io.nekohasekai.libbox.Libbox;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lol.siag.link.core.subscribe.SubscriptionUserInfo;

/** UI 状态。 */
public final class ViewState {
    /**
     * Compared with == in equals and dereferenced directly in hashCode, so it must not be null;
     * the two-argument constructor starts it at DISCONNECTED.
     */
    public final ConnectionState status;
    public final String statusDetail;
    /**
     * copy$default takes no argument for this field: when bit 4 of mask0 is clear, the copy is set
     * to SMART. A copy that must keep the current mode therefore has to set that bit.
     */
    public final RouteMode routeMode;
    public final NodeMode nodeMode;
    /**
     * Starts as the shared empty list; copy$default keeps the old list when bit 16 of mask0 is
     * set.
     */
    public final List nodes;
    /**
     * Starts as "Tokyo". It is one of six reference fields that hashCode checks for null before
     * hashing, so null is allowed here.
     */
    public final String selectedTag;
    public final String routedTag;
    public final String autoSwitchReason;
    /**
     * Dereferenced directly in hashCode, as is delayMeasuredAt, so neither may be null; both start
     * as the shared empty map.
     */
    public final Map delaysMs;
    public final Map delayMeasuredAt;
    public final boolean probing;
    public final String urlDraft;
    public final String fingerprint;
    public final String source;
    /**
     * Starts at 0; bit 16384 of mask0 keeps the old value in copy$default.
     */
    public final long updatedAtEpochMs;
    /**
     * Starts as a SubscriptionUserInfo built from four null arguments rather than null, because
     * hashCode calls its hashCode directly.
     */
    public final SubscriptionUserInfo subscriptionUsage;
    public final PerAppMode perAppMode;
    public final List perAppPackages;
    public final boolean bypassDomesticApps;
    public final Set domesticForceTunnel;
    /**
     * This field, the two draft sets after it, installedApps, ipInput, ipOutboundChoice, screen
     * and versionName have no mask bit in copy$default. A copy always takes them from the source
     * snapshot, so only the full constructor can change them.
     */
    public final PerAppMode perAppModeDraft;
    public final Set perAppDraft;
    public final Set domesticForceTunnelDraft;
    public final List installedApps;
    /**
     * Starts true, unlike most boolean flags here, which start false.
     */
    public final boolean hideSystemApps;
    public final List customRules;
    public final String ipInput;
    /**
     * Starts as "direct" while ipInput starts empty.
     */
    public final String ipOutboundChoice;
    public final String rulesetNote;
    /**
     * Starts at HOME and is dereferenced in hashCode, so it must not be null.
     */
    public final Screen screen;
    /**
     * May be null: the two-argument constructor sets it to null when bit 1 of flags is set, and
     * hashCode counts null as 0.
     */
    public final String banner;
    /**
     * Always false from the two-argument constructor; that constructor's busyFlag argument goes to
     * askDiagConsent, not here.
     */
    public final boolean busy;
    public final List warnings;
    public final String versionName;
    public final String libboxLine;
    public final String statusNote;
    public final boolean sessionProtected;
    /**
     * Boxed so that null can stand for no value; it starts null, and hashCode counts null as 0.
     */
    public final Long connectedSinceMs;
    public final boolean hardLock;
    public final boolean hapticOn;
    public final boolean uploadOn;
    public final boolean appLocked;
    /**
     * Gets busyFlag from the two-argument constructor unless bit 0x2000 of flags is set, which
     * forces false.
     */
    public final boolean batteryPrompt;
    public final boolean askDiagConsent;
    public final List notices;
    public final String oemGuide;
    public final List sources;
    public final String activeSourceId;
    public final String pendingRedirectUrl;
    public final boolean importRetry;
    public final boolean staleNodeList;
    public final boolean awaitingSystemPermission;
    public final boolean permissionsIncomplete;
    /**
     * Boxed and nullable like connectedSinceMs; it starts null and is null-checked in hashCode.
     */
    public final Long updatingSinceMs;
    public final boolean connectingFramePending;
    public final boolean learnOn;
    public final boolean contributeOn;
    public final boolean cnRuleLayer;
    public final String updateLine;
    public final String updateChangelog;
    public final boolean updateReady;
    public final boolean updateBusy;
    /**
     * Starts at 0 while updateTotal starts at -1, so a fresh snapshot has read nothing out of a
     * total it does not know yet.
     */
    public final long updateRead;
    public final long updateTotal;
    public final boolean updateOffer;
    public final String updateVersion;
    public final boolean updateDialog;
    public final boolean privacyDiag;
    /**
     * Last field, and the only one hashCode adds without a further multiply by 31.
     */
    public final boolean alwaysOnTip;

    /**
     * Assigns each argument to the field of the same name in declared order, without checks or
     * copies. The snapshot shares any list, set or map it is given with the caller. Arguments that
     * hashCode dereferences (the enums, the maps, several sets and subscriptionUsage) must be
     * non-null for hashing to work.
     */
    public ViewState(ConnectionState status, String statusDetail, RouteMode routeMode, NodeMode nodeMode, List nodes, String selectedTag, String routedTag, String autoSwitchReason, Map delaysMs, Map delayMeasuredAt, boolean probing, String urlDraft, String fingerprint, String source, long updatedAtEpochMs, SubscriptionUserInfo subscriptionUsage, PerAppMode perAppMode, List perAppPackages, boolean bypassDomesticApps, Set domesticForceTunnel, PerAppMode perAppModeDraft, Set perAppDraft, Set domesticForceTunnelDraft, List installedApps, boolean hideSystemApps, List customRules, String ipInput, String ipOutboundChoice, String rulesetNote, Screen screen, String banner, boolean busy, List warnings, String versionName, String libboxLine, String statusNote, boolean sessionProtected, Long connectedSinceMs, boolean hardLock, boolean hapticOn, boolean uploadOn, boolean appLocked, boolean batteryPrompt, boolean askDiagConsent, List notices, String oemGuide, List sources, String activeSourceId, String pendingRedirectUrl, boolean importRetry, boolean staleNodeList, boolean awaitingSystemPermission, boolean permissionsIncomplete, Long updatingSinceMs, boolean connectingFramePending, boolean learnOn, boolean contributeOn, boolean cnRuleLayer, String updateLine, String updateChangelog, boolean updateReady, boolean updateBusy, long updateRead, long updateTotal, boolean updateOffer, String updateVersion, boolean updateDialog, boolean privacyDiag, boolean alwaysOnTip) {
        this.status = status;
        this.statusDetail = statusDetail;
        this.routeMode = routeMode;
        this.nodeMode = nodeMode;
        this.nodes = nodes;
        this.selectedTag = selectedTag;
        this.routedTag = routedTag;
        this.autoSwitchReason = autoSwitchReason;
        this.delaysMs = delaysMs;
        this.delayMeasuredAt = delayMeasuredAt;
        this.probing = probing;
        this.urlDraft = urlDraft;
        this.fingerprint = fingerprint;
        this.source = source;
        this.updatedAtEpochMs = updatedAtEpochMs;
        this.subscriptionUsage = subscriptionUsage;
        this.perAppMode = perAppMode;
        this.perAppPackages = perAppPackages;
        this.bypassDomesticApps = bypassDomesticApps;
        this.domesticForceTunnel = domesticForceTunnel;
        this.perAppModeDraft = perAppModeDraft;
        this.perAppDraft = perAppDraft;
        this.domesticForceTunnelDraft = domesticForceTunnelDraft;
        this.installedApps = installedApps;
        this.hideSystemApps = hideSystemApps;
        this.customRules = customRules;
        this.ipInput = ipInput;
        this.ipOutboundChoice = ipOutboundChoice;
        this.rulesetNote = rulesetNote;
        this.screen = screen;
        this.banner = banner;
        this.busy = busy;
        this.warnings = warnings;
        this.versionName = versionName;
        this.libboxLine = libboxLine;
        this.statusNote = statusNote;
        this.sessionProtected = sessionProtected;
        this.connectedSinceMs = connectedSinceMs;
        this.hardLock = hardLock;
        this.hapticOn = hapticOn;
        this.uploadOn = uploadOn;
        this.appLocked = appLocked;
        this.batteryPrompt = batteryPrompt;
        this.askDiagConsent = askDiagConsent;
        this.notices = notices;
        this.oemGuide = oemGuide;
        this.sources = sources;
        this.activeSourceId = activeSourceId;
        this.pendingRedirectUrl = pendingRedirectUrl;
        this.importRetry = importRetry;
        this.staleNodeList = staleNodeList;
        this.awaitingSystemPermission = awaitingSystemPermission;
        this.permissionsIncomplete = permissionsIncomplete;
        this.updatingSinceMs = updatingSinceMs;
        this.connectingFramePending = connectingFramePending;
        this.learnOn = learnOn;
        this.contributeOn = contributeOn;
        this.cnRuleLayer = cnRuleLayer;
        this.updateLine = updateLine;
        this.updateChangelog = updateChangelog;
        this.updateReady = updateReady;
        this.updateBusy = updateBusy;
        this.updateRead = updateRead;
        this.updateTotal = updateTotal;
        this.updateOffer = updateOffer;
        this.updateVersion = updateVersion;
        this.updateDialog = updateDialog;
        this.privacyDiag = privacyDiag;
        this.alwaysOnTip = alwaysOnTip;
    }

    /**
     * Builds the starting snapshot from only two inputs: bit 1 of flags controls the banner and
     * bit 0x2000 controls askDiagConsent. Every other field gets a fixed starting value, and
     * libboxLine comes from libboxStatus. For example, flags 0 with busyFlag true gives the
     * deletion banner and askDiagConsent true. Flags 0x2001 gives a null banner and askDiagConsent
     * false, whatever busyFlag is.
     */
    public ViewState(int flags, boolean busyFlag) {
        // Values are passed positionally in the full constructor's order. busyFlag sits in the
        // askDiagConsent slot, and the busy slot just after the banner gets a plain false.
        this(ConnectionState.DISCONNECTED, "未连接", RouteMode.SMART, NodeMode.MANUAL, EmptyList.INSTANCE, "Tokyo", "", "", EmptyMap.INSTANCE, EmptyMap.INSTANCE, false, "", "", "", 0L, new SubscriptionUserInfo(null, null, null, null), PerAppMode.ALL, EmptyList.INSTANCE, false, EmptySet2.INSTANCE, PerAppMode.ALL, EmptySet2.INSTANCE, EmptySet2.INSTANCE, EmptyList.INSTANCE, true, EmptyList.INSTANCE, "", "direct", "规则集兜底：尚未准备", Screen.HOME, (flags & 1) == 0 ? "已删除。再次使用请重新导入或登录" : null, false, EmptyList.INSTANCE, "0.1.69", libboxStatus(), "", false, null, false, true, false, false, false, (flags & 0x2000) != 0 ? false : busyFlag, EmptyList.INSTANCE, null, EmptyList.INSTANCE, "", null, false, false, false, false, null, false, true, true, true, "", "", false, false, 0L, -1L, false, "", false, false, false);
    }

    /** Reads a Libbox constant; failure means the library is not linked in. */
    private static String libboxStatus() {
        String line;
        try {
            // Reading a static member of Libbox makes the runtime load the class. If the library
            // is absent or fails to load, a Throwable such as NoClassDefFoundError goes to the
            // catch below instead of being thrown to the caller.
            int mode = Libbox.CommandClashMode;
            // Chosen only when the first read completes without throwing.
            line = "libbox 1.14.4 已接入";
        } catch (Throwable e) {
            // Loads the class without initialising it and is reached only after the first read
            // threw. Its message is returned only if the class can be found.
            try {
                Class<?> cls = Libbox.class;
                line = "已发现 libbox 类，CommandServer 桥尚未接线，TUN 不会建立";
            } catch (Throwable e1) {
                // Chosen only when the first read threw and the class literal could not be
                // resolved either.
                line = "libbox 未接入（无 AAR）。配置可生成，TUN 不会建立，流量不会被接管";
            }
        }
        // Always one of the three fixed strings. Each use of the two-argument constructor calls
        // this method again rather than caching the result.
        return line;
    }

    /**
     * Each field with a mask bit takes the old snapshot's value when its bit is set and the
     * matching argument when it is clear. A clear bit with a null argument therefore stores null.
     * mask0 covers the fields up to rulesetNote, mask1 covers banner through updateBusy, and mask2
     * covers updateRead through alwaysOnTip. Bits with no field are ignored.
     */
    public static ViewState copy$default(ViewState viewState, ConnectionState status, String statusDetail, NodeMode nodeMode, List nodes, String selectedTag, String routedTag, String autoSwitchReason, Map delaysMs, Map delayMeasuredAt, boolean probing, String urlDraft, String fingerprint, String source, long updatedAtEpochMs, SubscriptionUserInfo subscriptionUsage, PerAppMode perAppMode, List perAppPackages, boolean bypassDomesticApps, Set domesticForceTunnel, boolean hideSystemApps, List customRules, String rulesetNote, String banner, boolean busy, List warnings, String libboxLine, String statusNote, boolean sessionProtected, Long connectedSinceMs, boolean hardLock, boolean hapticOn, boolean uploadOn, boolean appLocked, boolean batteryPrompt, boolean askDiagConsent, ArrayList notices, String oemGuide, List sources, String activeSourceId, String pendingRedirectUrl, boolean importRetry, boolean staleNodeList, boolean awaitingSystemPermission, boolean permissionsIncomplete, Long updatingSinceMs, boolean connectingFramePending, boolean learnOn, boolean contributeOn, boolean cnRuleLayer, String updateLine, String updateChangelog, boolean updateReady, boolean updateBusy, long updateRead, long updateTotal, boolean updateOffer, String updateVersion, boolean updateDialog, boolean privacyDiag, boolean alwaysOnTip, int mask0, int mask1, int mask2) {
        ConnectionState newStatus;
        // Example: with mask0 = 3, both status and statusDetail come from viewState, and the
        // status and statusDetail arguments are ignored.
        if ((mask0 & 1) != 0) {
            newStatus = viewState.status;
        } else {
            newStatus = status;
        }
        String newStatusDetail = (mask0 & 2) != 0 ? viewState.statusDetail : statusDetail;
        // Unlike its neighbours, the clear-bit branch uses a fixed SMART value, not an argument.
        RouteMode newRouteMode = (mask0 & 4) != 0 ? viewState.routeMode : RouteMode.SMART;
        NodeMode newNodeMode = (mask0 & 8) != 0 ? viewState.nodeMode : nodeMode;
        List newNodes = (mask0 & 16) != 0 ? viewState.nodes : nodes;
        String newSelectedTag = (mask0 & 32) != 0 ? viewState.selectedTag : selectedTag;
        String newRoutedTag = (mask0 & 64) != 0 ? viewState.routedTag : routedTag;
        String newAutoSwitchReason = (mask0 & 128) != 0 ? viewState.autoSwitchReason : autoSwitchReason;
        Map newDelaysMs = (mask0 & 256) != 0 ? viewState.delaysMs : delaysMs;
        Map newDelayMeasuredAt = (mask0 & 512) != 0 ? viewState.delayMeasuredAt : delayMeasuredAt;
        boolean newProbing = (mask0 & 1024) != 0 ? viewState.probing : probing;
        String newUrlDraft = (mask0 & 2048) != 0 ? viewState.urlDraft : urlDraft;
        String newFingerprint = (mask0 & 4096) != 0 ? viewState.fingerprint : fingerprint;
        String newSource = (mask0 & 8192) != 0 ? viewState.source : source;
        long newUpdatedAtEpochMs = (mask0 & 16384) != 0 ? viewState.updatedAtEpochMs : updatedAtEpochMs;
        // mask0 bits run in powers of two in field order, so subscriptionUsage at 32768 is bit 15.
        SubscriptionUserInfo newSubscriptionUsage = (32768 & mask0) != 0 ? viewState.subscriptionUsage : subscriptionUsage;
        PerAppMode newPerAppMode = (65536 & mask0) != 0 ? viewState.perAppMode : perAppMode;
        List newPerAppPackages = (131072 & mask0) != 0 ? viewState.perAppPackages : perAppPackages;
        boolean newBypassDomesticApps = (262144 & mask0) != 0 ? viewState.bypassDomesticApps : bypassDomesticApps;
        Set newDomesticForceTunnel = (524288 & mask0) != 0 ? viewState.domesticForceTunnel : domesticForceTunnel;
        // These four fields and the three below have no mask bit and no argument; they are always
        // copied from viewState.
        PerAppMode newPerAppModeDraft = viewState.perAppModeDraft;
        Set newPerAppDraft = viewState.perAppDraft;
        Set newDomesticForceTunnelDraft = viewState.domesticForceTunnelDraft;
        List newInstalledApps = viewState.installedApps;
        // The field order skips from bit 19 to bit 25, so bits 20 to 24 of mask0 select nothing.
        boolean newHideSystemApps = (33554432 & mask0) != 0 ? viewState.hideSystemApps : hideSystemApps;
        List newCustomRules = (67108864 & mask0) != 0 ? viewState.customRules : customRules;
        String newIpInput = viewState.ipInput;
        String newIpOutboundChoice = viewState.ipOutboundChoice;
        // rulesetNote uses bit 30; bits 27 to 29 and the sign bit of mask0 select nothing.
        String newRulesetNote = (1073741824 & mask0) != 0 ? viewState.rulesetNote : rulesetNote;
        Screen newScreen = viewState.screen;
        // In mask1, bit 8 is skipped because versionName always comes from viewState. updateBusy
        // uses Integer.MIN_VALUE, the sign bit, so a negative mask1 keeps the old updateBusy.
        // mask2 uses bits 1 to 64 for the last seven fields.
        return new ViewState(newStatus, newStatusDetail, newRouteMode, newNodeMode, newNodes, newSelectedTag, newRoutedTag, newAutoSwitchReason, newDelaysMs, newDelayMeasuredAt, newProbing, newUrlDraft, newFingerprint, newSource, newUpdatedAtEpochMs, newSubscriptionUsage, newPerAppMode, newPerAppPackages, newBypassDomesticApps, newDomesticForceTunnel, newPerAppModeDraft, newPerAppDraft, newDomesticForceTunnelDraft, newInstalledApps, newHideSystemApps, newCustomRules, newIpInput, newIpOutboundChoice, newRulesetNote, newScreen, (mask1 & 1) != 0 ? viewState.banner : banner, (mask1 & 2) != 0 ? viewState.busy : busy, (mask1 & 4) != 0 ? viewState.warnings : warnings, viewState.versionName, (mask1 & 16) != 0 ? viewState.libboxLine : libboxLine, (mask1 & 32) != 0 ? viewState.statusNote : statusNote, (mask1 & 64) != 0 ? viewState.sessionProtected : sessionProtected, (mask1 & 128) != 0 ? viewState.connectedSinceMs : connectedSinceMs, (mask1 & 256) != 0 ? viewState.hardLock : hardLock, (mask1 & 512) != 0 ? viewState.hapticOn : hapticOn, (mask1 & 1024) != 0 ? viewState.uploadOn : uploadOn, (mask1 & 2048) != 0 ? viewState.appLocked : appLocked, (mask1 & 4096) != 0 ? viewState.batteryPrompt : batteryPrompt, (mask1 & 8192) != 0 ? viewState.askDiagConsent : askDiagConsent, (mask1 & 16384) != 0 ? viewState.notices : notices, (32768 & mask1) != 0 ? viewState.oemGuide : oemGuide, (65536 & mask1) != 0 ? viewState.sources : sources, (mask1 & 131072) != 0 ? viewState.activeSourceId : activeSourceId, (mask1 & 262144) != 0 ? viewState.pendingRedirectUrl : pendingRedirectUrl, (mask1 & 524288) != 0 ? viewState.importRetry : importRetry, (mask1 & 1048576) != 0 ? viewState.staleNodeList : staleNodeList, (mask1 & 2097152) != 0 ? viewState.awaitingSystemPermission : awaitingSystemPermission, (mask1 & 4194304) != 0 ? viewState.permissionsIncomplete : permissionsIncomplete, (8388608 & mask1) != 0 ? viewState.updatingSinceMs : updatingSinceMs, (16777216 & mask1) != 0 ? viewState.connectingFramePending : connectingFramePending, (mask1 & 33554432) != 0 ? viewState.learnOn : learnOn, (mask1 & 67108864) != 0 ? viewState.contributeOn : contributeOn, (134217728 & mask1) != 0 ? viewState.cnRuleLayer : cnRuleLayer, (268435456 & mask1) != 0 ? viewState.updateLine : updateLine, (mask1 & 536870912) != 0 ? viewState.updateChangelog : updateChangelog, (mask1 & 1073741824) != 0 ? viewState.updateReady : updateReady, (mask1 & Integer.MIN_VALUE) != 0 ? viewState.updateBusy : updateBusy, (mask2 & 1) != 0 ? viewState.updateRead : updateRead, (mask2 & 2) != 0 ? viewState.updateTotal : updateTotal, (mask2 & 4) != 0 ? viewState.updateOffer : updateOffer, (mask2 & 8) != 0 ? viewState.updateVersion : updateVersion, (mask2 & 16) != 0 ? viewState.updateDialog : updateDialog, (mask2 & 32) != 0 ? viewState.privacyDiag : privacyDiag, (mask2 & 64) != 0 ? viewState.alwaysOnTip : alwaysOnTip);
    }

    @Override
    public final boolean equals(Object object) {
        // The same instance returns true before any field comparison.
        if (this == object) {
            return true;
        }
        // The class is final, so instanceof here admits ViewState objects only.
        if (!(object instanceof ViewState)) {
            return false;
        }
        ViewState viewState = (ViewState) object;
        // Enums and primitives are compared with ==, and every other reference field goes through
        // Equality.areEqual. All sixty-nine fields take part, so snapshots that differ in any
        // single field, including a draft or a progress counter, compare unequal.
        return this.status == viewState.status && Equality.areEqual(this.statusDetail, viewState.statusDetail) && this.routeMode == viewState.routeMode && this.nodeMode == viewState.nodeMode && Equality.areEqual(this.nodes, viewState.nodes) && Equality.areEqual(this.selectedTag, viewState.selectedTag) && Equality.areEqual(this.routedTag, viewState.routedTag) && Equality.areEqual(this.autoSwitchReason, viewState.autoSwitchReason) && Equality.areEqual(this.delaysMs, viewState.delaysMs) && Equality.areEqual(this.delayMeasuredAt, viewState.delayMeasuredAt) && this.probing == viewState.probing && Equality.areEqual(this.urlDraft, viewState.urlDraft) && Equality.areEqual(this.fingerprint, viewState.fingerprint) && Equality.areEqual(this.source, viewState.source) && this.updatedAtEpochMs == viewState.updatedAtEpochMs && Equality.areEqual(this.subscriptionUsage, viewState.subscriptionUsage) && this.perAppMode == viewState.perAppMode && Equality.areEqual(this.perAppPackages, viewState.perAppPackages) && this.bypassDomesticApps == viewState.bypassDomesticApps && Equality.areEqual(this.domesticForceTunnel, viewState.domesticForceTunnel) && this.perAppModeDraft == viewState.perAppModeDraft && Equality.areEqual(this.perAppDraft, viewState.perAppDraft) && Equality.areEqual(this.domesticForceTunnelDraft, viewState.domesticForceTunnelDraft) && Equality.areEqual(this.installedApps, viewState.installedApps) && this.hideSystemApps == viewState.hideSystemApps && Equality.areEqual(this.customRules, viewState.customRules) && Equality.areEqual(this.ipInput, viewState.ipInput) && Equality.areEqual(this.ipOutboundChoice, viewState.ipOutboundChoice) && Equality.areEqual(this.rulesetNote, viewState.rulesetNote) && this.screen == viewState.screen && Equality.areEqual(this.banner, viewState.banner) && this.busy == viewState.busy && Equality.areEqual(this.warnings, viewState.warnings) && Equality.areEqual(this.versionName, viewState.versionName) && Equality.areEqual(this.libboxLine, viewState.libboxLine) && Equality.areEqual(this.statusNote, viewState.statusNote) && this.sessionProtected == viewState.sessionProtected && Equality.areEqual(this.connectedSinceMs, viewState.connectedSinceMs) && this.hardLock == viewState.hardLock && this.hapticOn == viewState.hapticOn && this.uploadOn == viewState.uploadOn && this.appLocked == viewState.appLocked && this.batteryPrompt == viewState.batteryPrompt && this.askDiagConsent == viewState.askDiagConsent && Equality.areEqual(this.notices, viewState.notices) && Equality.areEqual(this.oemGuide, viewState.oemGuide) && Equality.areEqual(this.sources, viewState.sources) && Equality.areEqual(this.activeSourceId, viewState.activeSourceId) && Equality.areEqual(this.pendingRedirectUrl, viewState.pendingRedirectUrl) && this.importRetry == viewState.importRetry && this.staleNodeList == viewState.staleNodeList && this.awaitingSystemPermission == viewState.awaitingSystemPermission && this.permissionsIncomplete == viewState.permissionsIncomplete && Equality.areEqual(this.updatingSinceMs, viewState.updatingSinceMs) && this.connectingFramePending == viewState.connectingFramePending && this.learnOn == viewState.learnOn && this.contributeOn == viewState.contributeOn && this.cnRuleLayer == viewState.cnRuleLayer && Equality.areEqual(this.updateLine, viewState.updateLine) && Equality.areEqual(this.updateChangelog, viewState.updateChangelog) && this.updateReady == viewState.updateReady && this.updateBusy == viewState.updateBusy && this.updateRead == viewState.updateRead && this.updateTotal == viewState.updateTotal && this.updateOffer == viewState.updateOffer && Equality.areEqual(this.updateVersion, viewState.updateVersion) && this.updateDialog == viewState.updateDialog && this.privacyDiag == viewState.privacyDiag && this.alwaysOnTip == viewState.alwaysOnTip;
    }

    @Override
    public final int hashCode() {
        // The hash starts from status and folds fields in with a factor of 31 each step, in the
        // same order as equals.
        int result = HashUtil.hashString(this.status.hashCode() * 31, 31, this.statusDetail);
        result = (this.routeMode.hashCode() + result) * 31;
        result = (this.nodeMode.hashCode() + result) * 31;
        // nodes goes through HashUtil.hashList, which also receives the running result and the
        // factor 31.
        result = HashUtil.hashList(this.nodes, result, 31);
        // selectedTag is null-checked inline, and null adds 0 before the multiply.
        result = HashUtil.hashString(HashUtil.hashString((result + (this.selectedTag == null ? 0 : this.selectedTag.hashCode())) * 31, 31, this.routedTag), 31, this.autoSwitchReason);
        // delaysMs, subscriptionUsage and the enums are dereferenced without a null check, so a
        // null in any of them makes hashCode throw.
        result = (this.delaysMs.hashCode() + result) * 31;
        result = Bits.hashLong(HashUtil.hashString(HashUtil.hashString(HashUtil.hashString(Bits.hashBoolean((this.delayMeasuredAt.hashCode() + result) * 31, 31, this.probing), 31, this.urlDraft), 31, this.fingerprint), 31, this.source), 31, this.updatedAtEpochMs);
        result = (this.subscriptionUsage.hashCode() + result) * 31;
        result = (this.perAppMode.hashCode() + result) * 31;
        result = Bits.hashBoolean(HashUtil.hashList(this.perAppPackages, result, 31), 31, this.bypassDomesticApps);
        result = (this.domesticForceTunnel.hashCode() + result) * 31;
        result = (this.perAppModeDraft.hashCode() + result) * 31;
        // bypassDomesticDraft is always false
        result = Bits.hashBoolean((this.perAppDraft.hashCode() + result) * 31, 31, false);
        result = (this.domesticForceTunnelDraft.hashCode() + result) * 31;
        result = Bits.hashBoolean(HashUtil.hashList(this.installedApps, result, 31), 31, this.hideSystemApps);
        // 961 (31 * 31) also steps over the always-null ipResult
        result = HashUtil.hashString(HashUtil.hashString(HashUtil.hashString(HashUtil.hashList(this.customRules, result, 31), 961, this.ipInput), 31, this.ipOutboundChoice), 31, this.rulesetNote);
        result = (this.screen.hashCode() + result) * 31;
        // banner is null-checked the same way as selectedTag, because the two-argument constructor
        // can leave it null.
        result = Bits.hashBoolean((result + (this.banner == null ? 0 : this.banner.hashCode())) * 31, 31, this.busy);
        result = Bits.hashBoolean(HashUtil.hashString(HashUtil.hashString(HashUtil.hashString(HashUtil.hashList(this.warnings, result, 31), 31, this.versionName), 31, this.libboxLine), 31, this.statusNote), 31, this.sessionProtected);
        // connectedSinceMs is boxed and may be null; null adds 0 before the six boolean flags are
        // folded in.
        result = Bits.hashBoolean(Bits.hashBoolean(Bits.hashBoolean(Bits.hashBoolean(Bits.hashBoolean(Bits.hashBoolean((result + (this.connectedSinceMs == null ? 0 : this.connectedSinceMs.hashCode())) * 31, 31, this.hardLock), 31, this.hapticOn), 31, this.uploadOn), 31, this.appLocked), 31, this.batteryPrompt), 31, this.askDiagConsent);
        result = HashUtil.hashList(this.notices, result, 31);
        // oemGuide starts null, so it is checked inline.
        result = (result + (this.oemGuide == null ? 0 : this.oemGuide.hashCode())) * 31;
        result = HashUtil.hashString(HashUtil.hashList(this.sources, result, 31), 31, this.activeSourceId);
        // pendingRedirectUrl starts null and is checked inline before the four import and
        // permission flags.
        result = Bits.hashBoolean(Bits.hashBoolean(Bits.hashBoolean(Bits.hashBoolean((result + (this.pendingRedirectUrl == null ? 0 : this.pendingRedirectUrl.hashCode())) * 31, 31, this.importRetry), 31, this.staleNodeList), 31, this.awaitingSystemPermission), 31, this.permissionsIncomplete);
        // Folds, from the innermost call outward, updatingSinceMs (null adds 0), the four learning
        // and rule flags, the update text, readiness, busy state, the two long counters, the
        // offer, the version, the dialog flag and privacyDiag.
        result = Bits.hashBoolean(Bits.hashBoolean(HashUtil.hashString(Bits.hashBoolean(Bits.hashLong(Bits.hashLong(Bits.hashBoolean(Bits.hashBoolean(HashUtil.hashString(HashUtil.hashString(Bits.hashBoolean(Bits.hashBoolean(Bits.hashBoolean(Bits.hashBoolean((result + (this.updatingSinceMs != null ? this.updatingSinceMs.hashCode() : 0)) * 31, 31, this.connectingFramePending), 31, this.learnOn), 31, this.contributeOn), 31, this.cnRuleLayer), 31, this.updateLine), 31, this.updateChangelog), 31, this.updateReady), 31, this.updateBusy), 31, this.updateRead), 31, this.updateTotal), 31, this.updateOffer), 31, this.updateVersion), 31, this.updateDialog), 31, this.privacyDiag);
        // The final step adds alwaysOnTip with no multiply. Boolean.hashCode gives 1231 for true
        // and 1237 for false, so flipping only this flag changes the hash by exactly 6.
        return Boolean.hashCode(this.alwaysOnTip) + result;
    }

    @Override
    public final String toString() {
        // The output label is UiState, not the class name.
        StringBuilder sb = new StringBuilder("UiState(status=");
        sb.append(this.status);
        sb.append(", statusDetail=");
        sb.append(this.statusDetail);
        sb.append(", routeMode=");
        sb.append(this.routeMode);
        sb.append(", nodeMode=");
        sb.append(this.nodeMode);
        sb.append(", nodes=");
        sb.append(this.nodes);
        sb.append(", selectedTag=");
        sb.append(this.selectedTag);
        sb.append(", routedTag=");
        // Bits.appendAll receives the next values together with the label text that follows them,
        // continuing the same name=value sequence.
        Bits.appendAll(sb, this.routedTag, ", autoSwitchReason=", this.autoSwitchReason, ", delaysMs=");
        sb.append(this.delaysMs);
        sb.append(", delayMeasuredAt=");
        sb.append(this.delayMeasuredAt);
        sb.append(", probing=");
        sb.append(this.probing);
        sb.append(", urlDraft=");
        sb.append(this.urlDraft);
        sb.append(", fingerprint=");
        Bits.appendAll(sb, this.fingerprint, ", source=", this.source, ", updatedAtEpochMs=");
        sb.append(this.updatedAtEpochMs);
        sb.append(", subscriptionUsage=");
        sb.append(this.subscriptionUsage);
        sb.append(", perAppMode=");
        sb.append(this.perAppMode);
        sb.append(", perAppPackages=");
        sb.append(this.perAppPackages);
        sb.append(", bypassDomesticApps=");
        sb.append(this.bypassDomesticApps);
        sb.append(", domesticForceTunnel=");
        sb.append(this.domesticForceTunnel);
        sb.append(", perAppModeDraft=");
        sb.append(this.perAppModeDraft);
        sb.append(", perAppDraft=");
        sb.append(this.perAppDraft);
        // bypassDomesticDraft has no field, so its fixed text false goes out with the label of the
        // next real field.
        sb.append(", bypassDomesticDraft=false, domesticForceTunnelDraft=");
        sb.append(this.domesticForceTunnelDraft);
        sb.append(", installedApps=");
        sb.append(this.installedApps);
        sb.append(", hideSystemApps=");
        sb.append(this.hideSystemApps);
        sb.append(", customRules=");
        sb.append(this.customRules);
        // ipResult likewise has no field and always prints as null, between ipInput and
        // ipOutboundChoice.
        Bits.appendAll(sb, ", ipInput=", this.ipInput, ", ipResult=null, ipOutboundChoice=", this.ipOutboundChoice);
        sb.append(", rulesetNote=");
        sb.append(this.rulesetNote);
        sb.append(", screen=");
        sb.append(this.screen);
        sb.append(", banner=");
        sb.append(this.banner);
        sb.append(", busy=");
        sb.append(this.busy);
        sb.append(", warnings=");
        sb.append(this.warnings);
        sb.append(", versionName=");
        sb.append(this.versionName);
        Bits.appendAll(sb, ", libboxLine=", this.libboxLine, ", statusNote=", this.statusNote);
        sb.append(", sessionProtected=");
        sb.append(this.sessionProtected);
        sb.append(", connectedSinceMs=");
        sb.append(this.connectedSinceMs);
        sb.append(", hardLock=");
        sb.append(this.hardLock);
        sb.append(", hapticOn=");
        sb.append(this.hapticOn);
        sb.append(", uploadOn=");
        sb.append(this.uploadOn);
        sb.append(", appLocked=");
        sb.append(this.appLocked);
        sb.append(", batteryPrompt=");
        sb.append(this.batteryPrompt);
        sb.append(", askDiagConsent=");
        sb.append(this.askDiagConsent);
        sb.append(", notices=");
        sb.append(this.notices);
        sb.append(", oemGuide=");
        sb.append(this.oemGuide);
        sb.append(", sources=");
        sb.append(this.sources);
        sb.append(", activeSourceId=");
        sb.append(this.activeSourceId);
        sb.append(", pendingRedirectUrl=");
        sb.append(this.pendingRedirectUrl);
        sb.append(", importRetry=");
        sb.append(this.importRetry);
        sb.append(", staleNodeList=");
        sb.append(this.staleNodeList);
        sb.append(", awaitingSystemPermission=");
        sb.append(this.awaitingSystemPermission);
        sb.append(", permissionsIncomplete=");
        sb.append(this.permissionsIncomplete);
        sb.append(", updatingSinceMs=");
        sb.append(this.updatingSinceMs);
        sb.append(", connectingFramePending=");
        sb.append(this.connectingFramePending);
        sb.append(", learnOn=");
        sb.append(this.learnOn);
        sb.append(", contributeOn=");
        sb.append(this.contributeOn);
        sb.append(", cnRuleLayer=");
        sb.append(this.cnRuleLayer);
        // updateLine and updateChangelog are both appended in this one call.
        Bits.appendAll(sb, ", updateLine=", this.updateLine, ", updateChangelog=", this.updateChangelog);
        sb.append(", updateReady=");
        sb.append(this.updateReady);
        sb.append(", updateBusy=");
        sb.append(this.updateBusy);
        sb.append(", updateRead=");
        sb.append(this.updateRead);
        sb.append(", updateTotal=");
        sb.append(this.updateTotal);
        sb.append(", updateOffer=");
        sb.append(this.updateOffer);
        sb.append(", updateVersion=");
        sb.append(this.updateVersion);
        sb.append(", updateDialog=");
        sb.append(this.updateDialog);
        sb.append(", privacyDiag=");
        sb.append(this.privacyDiag);
        sb.append(", alwaysOnTip=");
        sb.append(this.alwaysOnTip);
        // Closes the parenthesis opened by the UiState label; every field is printed, with no
        // truncation of the collections.
        sb.append(")");
        return sb.toString();
    }
}
