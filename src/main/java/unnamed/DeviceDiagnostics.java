/*
 * Immutable holder of seventeen device and network readings, sixteen flags and the maker's name,
 * each set once by the constructor and read only through public final fields.
 */
package unnamed;

/** A snapshot of the device and network conditions that can hinder a connection (ProxyHelper.collectDiagnostics). */
public final class DeviceDiagnostics {
    public final boolean hasInternet;
    public final boolean validated;
    public final boolean captivePortal;
    public final boolean onCellular;
    public final boolean satellite;
    public final boolean vpnRestricted;
    public final boolean dataSaver;
    public final boolean privateDnsStrict;
    public final boolean lockdown;
    public final boolean storageLow;
    public final boolean rooted;
    public final boolean adbEnabled;
    public final boolean notificationsOff;
    public final boolean weakSignal;
    public final boolean externalStorage;
    /**
     * manufacturer is the only non-boolean reading, and it is stored without any null or blank
     * check.
     */
    public final String manufacturer;
    public final boolean dozeExemptionLost;

    /**
     * Arguments are stored strictly in declaration order. Because sixteen of them are booleans,
     * two swapped arguments still compile, so callers must match positions carefully, and a new
     * field needs the same slot in the parameter list and in every call.
     */
    public DeviceDiagnostics(boolean hasInternet, boolean validated, boolean captivePortal, boolean onCellular, boolean satellite, boolean vpnRestricted, boolean dataSaver, boolean privateDnsStrict, boolean lockdown, boolean storageLow, boolean rooted, boolean adbEnabled, boolean notificationsOff, boolean weakSignal, boolean externalStorage, String manufacturer, boolean dozeExemptionLost) {
        this.hasInternet = hasInternet;
        this.validated = validated;
        this.captivePortal = captivePortal;
        this.onCellular = onCellular;
        this.satellite = satellite;
        this.vpnRestricted = vpnRestricted;
        this.dataSaver = dataSaver;
        this.privateDnsStrict = privateDnsStrict;
        this.lockdown = lockdown;
        this.storageLow = storageLow;
        this.rooted = rooted;
        this.adbEnabled = adbEnabled;
        this.notificationsOff = notificationsOff;
        this.weakSignal = weakSignal;
        this.externalStorage = externalStorage;
        this.manufacturer = manufacturer;
        this.dozeExemptionLost = dozeExemptionLost;
    }
}
