/*
 * Turns a raw host or node name into a display name. The name is trimmed, text that looks like an
 * IP address is rejected, and the rest is reformatted by LocationNames.formatLocationName. Results
 * that are blank, equal to the default label, IP-like, or contain a token matched by
 * nodeNamePattern are also rejected. firstValidHost tries the primary name, then the refreshed
 * one, then falls back to the default label.
 */
package unnamed;

import java.util.regex.Pattern;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class NodeNames {
    public static final Regex ipAddressPattern = new Regex("^\\[?(?:[0-9.]+|[0-9a-fA-F.]*:[0-9a-fA-F:.]*)\\]?(?::[0-9]{1,5})?$");
    /**
     * Finds "high", "nano", or "n" plus digits as a whole token, case-insensitively. So "HK-N2"
     * matches, but "Nanos" does not.
     */
    public static final Regex nodeNamePattern = new Regex("(?i)(?:^|[^A-Za-z0-9])(?:high|nano|n[0-9]+)(?=$|[^A-Za-z0-9])");

    public static String normalizeHost(String hostname) {
        String trimmed = StringsKt.trim((CharSequence) hostname).toString();
        if(trimmed.length() != 0 && !isIpAddress(trimmed)) {
            String normalized = LocationNames.formatLocationName(trimmed);
            return !StringsKt.isBlank(normalized) && !normalized.equals("节点") && !isIpAddress(normalized) && !nodeNamePattern.toPattern().matcher(normalized).find() ? normalized : null;
        } else {
            return null;
        }
    }

    /**
     * Also returns an empty string when zoneId is blank after trimming. For example, (443, " hk ")
     * gives "hk:443".
     */
    public static String joinHostPort(int port, String zoneId) {
        String trimmed = StringsKt.trim((CharSequence) zoneId).toString();
        // Ports outside 1..65535 yield an empty result.
        return trimmed.length() != 0 && 1 <= port && port < 65536 ? new StringBuilder(trimmed).append(":").append(port).toString() : "";
    }

    public static boolean isIpAddress(String value) {
        String trimmed = StringsKt.trim((CharSequence) value).toString();
        // Text with neither a colon nor a dot is never treated as an address, even where the
        // pattern would accept it. For example, "123" returns false.
        return !StringsKt.contains(trimmed, ':', false) && !StringsKt.contains(trimmed, '.', false) ? false : ipAddressPattern.matches(trimmed);
    }

    public static String firstValidHost(String hostname, String refreshedHostname) {
        String normalized = normalizeHost(hostname);
        if(normalized == null) {
            normalized = normalizeHost(refreshedHostname);
            if(normalized == null) {
                normalized = "节点";
            }
        }

        return normalized;
    }
}
