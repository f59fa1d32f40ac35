package unnamed;

/** Interface names as handed to libbox. */
public final class InterfaceNames {
    private InterfaceNames() {}

    /** The trimmed name, or null when it is null or blank. */
    public static String normalize(String name) {
        if (name == null) return null;
        String trimmed = name.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /** Tunnel interfaces ("tun…"), this VPN's own among them, are never an underlying interface. */
    public static boolean isExcluded(String name) {
        return name != null && name.startsWith("tun");
    }
}
