/*
 * Holds a stored profile's route settings in final fields that the constructor sets once: the
 * modes, the preferred and fallback nodes, the per-app and domestic-bypass choices, the CN rule
 * layer flag, the app's own package and the custom rules.
 */
package unnamed;

import java.util.List;

import lol.siag.link.core.model.NodeSelectMode;
import lol.siag.link.core.model.PerAppMode;
import lol.siag.link.core.model.RouteMode;

/** What the config renderer needs of a stored profile (StoredProfile.toRouteConfig). */
public final class RouteConfig {
    public final RouteMode mode;
    public final NodeSelectMode nodeMode;
    public final String preferredNode;
    public final String fallbackNode;
    public final PerAppMode perAppMode;
    public final List perAppPackages;
    public final boolean bypassDomesticApps;
    public final List domesticForceTunnel;
    public final boolean cnRuleLayer;
    public final String selfPackage;
    public final List customRules;
    /** Null while the installed apps are unknown. */
    public final List installedPackages;

    /**
     * Stores each argument as given, with no checks or defaults. The four List parameters and the
     * three String parameters can be swapped without a compile error, so call sites must keep this
     * exact order.
     */
    public RouteConfig(RouteMode mode, NodeSelectMode nodeMode, String preferredNode, String fallbackNode, PerAppMode perAppMode, List perAppPackages, boolean bypassDomesticApps, List domesticForceTunnel, boolean cnRuleLayer, String selfPackage, List customRules, List installedPackages) {
        this.mode = mode;
        this.nodeMode = nodeMode;
        this.preferredNode = preferredNode;
        this.fallbackNode = fallbackNode;
        this.perAppMode = perAppMode;
        this.perAppPackages = perAppPackages;
        this.bypassDomesticApps = bypassDomesticApps;
        this.domesticForceTunnel = domesticForceTunnel;
        this.cnRuleLayer = cnRuleLayer;
        this.selfPackage = selfPackage;
        this.customRules = customRules;
        this.installedPackages = installedPackages;
    }
}
