package unnamed;

/** The app version, config revision, rules hash and profile a stored route sample reports. */
public final class RouteProfile {
    public final String appVersion;
    public final String configRev;
    public final String rulesHash;
    public final String profileId;

    public RouteProfile(String appVersion, String configRev, String rulesHash, String profileId) {
        this.appVersion = appVersion;
        this.configRev = configRev;
        this.rulesHash = rulesHash;
        this.profileId = profileId;
    }
}
