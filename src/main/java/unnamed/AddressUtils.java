package unnamed;

/** Address helpers for the reachability probes. */
public final class AddressUtils {
    private AddressUtils() {}

    /** True for an IPv6 literal such as "::1" or "[2001:db8::1]"; host names and IPv4 give false. */
    public static boolean isIpv6(String host) {
        return host != null && host.indexOf(':') >= 0;
    }
}
