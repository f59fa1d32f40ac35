package lol.siag.link.core.profile

import lol.siag.link.core.subscribe.SubscriptionUserInfo

/** The data-class copy of the stored profile. */
fun StoredProfile.copy(
    subscriptionUrl: String = this.subscriptionUrl,
    subscriptionBody: String = this.subscriptionBody,
    updatedAtEpochMs: Long = this.updatedAtEpochMs,
    source: String = this.source,
    subscriptionUsage: SubscriptionUserInfo? = this.subscriptionUsage,
    routeMode: String = this.routeMode,
    nodeSelectMode: String = this.nodeSelectMode,
    selectedNodeTag: String = this.selectedNodeTag,
    routedNodeTag: String = this.routedNodeTag,
    autoSwitchReason: String = this.autoSwitchReason,
    perAppMode: String = this.perAppMode,
    perAppPackages: List<*> = this.perAppPackages,
    bypassDomesticApps: Boolean = this.bypassDomesticApps,
    domesticForceTunnel: List<*> = this.domesticForceTunnel,
    cnRuleLayer: Boolean = this.cnRuleLayer,
    hideSystemApps: Boolean = this.hideSystemApps,
    customRules: List<*> = this.customRules,
): StoredProfile = StoredProfile(
    subscriptionUrl, subscriptionBody, updatedAtEpochMs, source, subscriptionUsage, routeMode, nodeSelectMode,
    selectedNodeTag, routedNodeTag, autoSwitchReason, perAppMode, perAppPackages, bypassDomesticApps,
    domesticForceTunnel, cnRuleLayer, hideSystemApps, customRules,
)
