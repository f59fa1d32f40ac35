/*
 * Assembles a TUN interface configuration and provides small helpers used around it. buildConfig
 * defaults the interface addresses, then derives routes through ensureAddressFamilies, which adds
 * a default route for any address family that has addresses but no routes. It also filters the
 * route exclusions against ranges from ExcludedRoutes, drops blank app and DNS entries, and falls
 * back to defaults for MTU, DNS and the disallowed-app list. The remaining helpers pack floats
 * into longs, find a view's parent, gate composer state updates and copy insets.
 */
package unnamed;

import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import lol.siag.link.R;

public abstract class VpnConfigUtils {
    /**
     * Which types pass depends on the NetworkTypeSwitchMap index, not the ordinal itself: indexes
     * 2 and 3 return the type, 1 and 4 give null, and any other index goes to ErrorReporter.fail.
     */
    public static NetworkType validateNetworkType(NetworkType transport) {
        if (transport == null) return null;
        switch (NetworkTypeSwitchMap.$SwitchMap$unnamed$NetworkType[transport.ordinal()]) {
            case 1:
            case 4:
                return null;
            case 2:
            case 3:
                return transport;
            default:
                ErrorReporter.fail();
                return null;
        }
    }

    public static ArrayList ensureAddressFamilies(List routeEntries, List addressEntries) {
        ArrayList destination = new ArrayList<>();
        List ipv4Result = destination;
        Iterator iterator = routeEntries.iterator();
        while (iterator.hasNext()) {
            Object routeEntry = iterator.next();
            if (!StringExtensions.containsChar(((RouteEntry) routeEntry).address, ':')) {
                destination.add(routeEntry);
            }
        }
        ArrayList destination2 = new ArrayList<>();
        List ipv6Result = destination2;
        Iterator iterator2 = routeEntries.iterator();
        while (iterator2.hasNext()) {
            Object routeEntry = iterator2.next();
            if (StringExtensions.containsChar(((RouteEntry) routeEntry).address, ':')) {
                destination2.add(routeEntry);
            }
        }
        // A family with addresses but no routes gets a default route
        if (destination.isEmpty() && !addressEntries.isEmpty()) {
            Iterator iterator3 = addressEntries.iterator();
            while (iterator3.hasNext()) {
                if (!StringExtensions.containsChar(((RouteEntry) iterator3.next()).address, ':')) {
                    ipv4Result = ListFactory.single(new RouteEntry(0, "0.0.0.0"));
                    break;
                }
            }
        }
        if (destination2.isEmpty() && !addressEntries.isEmpty()) {
            Iterator iterator4 = addressEntries.iterator();
            while (iterator4.hasNext()) {
                if (StringExtensions.containsChar(((RouteEntry) iterator4.next()).address, ':')) {
                    ipv6Result = ListFactory.single(new RouteEntry(0, "::"));
                    break;
                }
            }
        }
        return CollectionUtils.plus(ipv4Result, ipv6Result);
    }

    /**
     * The real parent wins; only a detached view falls back to the tagged parent, and a tag that
     * is not a ViewParent gives null.
     */
    public static final ViewParent findDisjointParent(View view) {
        ViewParent viewParent = view.getParent();
        if (viewParent != null) {
            return viewParent;
        }
        Object tag = view.getTag(R.id.view_tree_disjoint_parent);
        ViewParent viewParent2 = tag instanceof ViewParent ? (ViewParent) tag : null;
        return viewParent2;
    }

    /**
     * The double is narrowed to float first, so precision beyond float is lost; both helpers put
     * 1L << 32 in the high word.
     */
    public static final long packDouble(double v) {
        return packFloatBits(4294967296L, (float) v);
    }

    public static final long packInt(int v) {
        return packFloatBits(4294967296L, (float) v);
    }

    // High bits carry the given tag, low 32 bits the raw float bits
    public static final long packFloatBits(long tag, float value) {
        // & binds tighter than |, and the mask stops the sign extension of negative float bits
        // from overwriting the tag.
        return tag | Float.floatToRawIntBits(value) & 0xffffffffL;
    }

    /**
     * Produces the full TUN configuration. The addresses chosen here also decide which default
     * routes ensureAddressFamilies may add. Exclusions are kept only when both families are
     * routed, and allowed and disallowed apps are never both non-empty.
     */
    public static TunConfig buildConfig(int mtu, List routeEntries, List dnsServers, boolean routeIpv4, boolean routeIpv6,
            List dnsIpv4, List dnsIpv6, List routeExcludes, List allowedApps, List excludedApps) {
        List addresses;
        // With no entries, one IPv4 /30 and one IPv6 /126 address are used.
        if (routeEntries.isEmpty()) {
            addresses = ListFactory.of(new RouteEntry[]{new RouteEntry(30, "172.19.0.1"), new RouteEntry(126, "fdfe:dcba:9876::1")});
        } else {
            addresses = routeEntries;
        }
        List empty = EmptyCollections.LIST;
        // Routes are empty unless routeIpv4 is set; then they come from dnsIpv4 when routeIpv6 is
        // also set, otherwise from dnsIpv6.
        List routes = !routeIpv4 ? empty : routeIpv6 ? ensureAddressFamilies(dnsIpv4, addresses) : ensureAddressFamilies(dnsIpv6, addresses);
        List excludedRoutes;
        if (routeIpv4 && routeIpv6) {
            ArrayList kept = new ArrayList<>();
            excludedRoutes = kept;
            Iterator iterator = routeExcludes.iterator();
            entries:
            while (iterator.hasNext()) {
                Object element = iterator.next();
                RouteEntry entry = (RouteEntry) element;
                String address = entry.address;
                int prefix = entry.prefix;
                // IPv4 entries covered by a listed range are dropped, unless the entry is itself a preset
                if (prefix >= 0 && prefix < 33 && !StringExtensions.containsChar(address, ':')) {
                    String cidr = new StringBuilder(address).append("/").append(prefix).toString();
                    // Presets are matched on the exact "address/prefix" text.
                    if (!ExcludedRoutes.presets.contains(cidr)) {
                        List ranges = (List) ExcludedRoutes.ranges.getValue();
                        if (ranges == null || !ranges.isEmpty()) {
                            for (String line : (List<String>) ranges) {
                                Integer rangePrefix = StringConversions.toIntOrNull(StringExtensions.substringAfter(line, '/', line));
                                if (rangePrefix != null && prefix >= rangePrefix.intValue()) {
                                    String trimmed = StringExtensions.trim(line).toString();
                                    int length = trimmed.length();
                                    int index = 0;
                                    CidrRange range = null;
                                    // Empty lines, lines starting with '#', unparseable addresses
                                    // and out-of-range bit counts leave range null and are
                                    // skipped.
                                    if (length != 0 && !StringConversions.startsWith(trimmed, "#", false)) {
                                        byte[] rangeBytes = IpAddresses.parseLiteral(StringExtensions.substringBefore(trimmed, '/'));
                                        if (rangeBytes != null) {
                                            Integer bits = StringConversions.toIntOrNull(StringExtensions.substringAfter(trimmed, '/', rangeBytes.length == 16 ? "128" : "32"));
                                            if (bits != null) {
                                                int bitCount = bits;
                                                // The bit count must lie between 0 and 32 for a
                                                // 4-byte address, or 0 and 128 for a 16-byte one.
                                                if (bitCount >= 0 && bitCount <= rangeBytes.length * 8) {
                                                    range = new CidrRange(bitCount, rangeBytes);
                                                }
                                            }
                                        }
                                    }
                                    if (range == null) {
                                        continue;
                                    }
                                    // A zone suffix after '%' is cut off before parsing; an
                                    // unparseable address never matches, so the entry is kept.
                                    byte[] addressBytes = IpAddresses.parseLiteral(StringExtensions.substringBefore(address, '%'));
                                    if (addressBytes == null) {
                                        continue;
                                    }
                                    byte[] candidate;
                                    // Unwrap IPv4-mapped IPv6 addresses (::ffff:a.b.c.d)
                                    unmapped: {
                                        notMapped: {
                                            if (addressBytes.length == 16) {
                                                List leadingBytes;
                                                // A 16-byte address always takes this branch,
                                                // collecting its first ten bytes.
                                                if (10 < addressBytes.length) {
                                                    ArrayList firstBytes = new ArrayList<>(10);
                                                    leadingBytes = firstBytes;
                                                    int count = addressBytes.length;
                                                    int taken = 0;
                                                    for (; index < count; index++) {
                                                        firstBytes.add(Byte.valueOf(addressBytes[index]));
                                                        taken++;
                                                        if (taken == 10) {
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    leadingBytes = ByteArrays.toList(addressBytes);
                                                }
                                                if (!leadingBytes.isEmpty()) {
                                                    Iterator byteIterator = leadingBytes.iterator();
                                                    while (byteIterator.hasNext()) {
                                                        if (((Number) byteIterator.next()).byteValue() != 0) {
                                                            break notMapped;
                                                        }
                                                    }
                                                }
                                                // Bytes 10 and 11 must both be 0xFF after ten zero
                                                // bytes; only then are the last four bytes compared
                                                // as IPv4.
                                                if (addressBytes[10] == -1 && addressBytes[11] == -1) {
                                                    RangeChecks.checkToIndex(16, addressBytes.length);
                                                    candidate = Arrays.copyOfRange(addressBytes, 12, 16);
                                                    break unmapped;
                                                }
                                            }
                                        }
                                        candidate = addressBytes;
                                    }
                                    // The entry is dropped if either the unwrapped bytes or the
                                    // raw bytes fall in the range.
                                    if (!range.contains(candidate) && !range.contains(addressBytes)) {
                                        continue;
                                    }
                                    // Skips the add below, removing this exclusion from the
                                    // result.
                                    continue entries;
                                }
                            }
                        }
                    }
                }
                // Kept exclusions stay in their input order.
                kept.add(element);
            }
        } else {
            excludedRoutes = empty;
        }
        ArrayList allowedFiltered = new ArrayList<>();
        Iterator iterator = allowedApps.iterator();
        while (iterator.hasNext()) {
            Object app = iterator.next();
            if (!StringExtensions.isBlank((String) app)) {
                allowedFiltered.add(app);
            }
        }
        List allowed = CollectionUtils.toList(allowedFiltered);
        List disallowed = empty;
        // The disallowed list is built only when no allowed app remains after blank names are
        // removed.
        if (allowed.isEmpty()) {
            List self = ListFactory.single("example.vpn.client");
            ArrayList excludedFiltered = new ArrayList<>();
            Iterator iterator1 = excludedApps.iterator();
            while (iterator1.hasNext()) {
                Object app = iterator1.next();
                if (!StringExtensions.isBlank((String) app)) {
                    excludedFiltered.add(app);
                }
            }
            // The list is a fixed package name, then the non-blank excluded apps, then
            // DefaultApps.PACKAGES, concatenated in that order without removing duplicates.
            disallowed = CollectionUtils.toList(CollectionUtils.plus(CollectionUtils.plus(self, excludedFiltered), DefaultApps.PACKAGES));
        }
        // A zero or negative MTU becomes 9000; for example, 1500 stays 1500.
        int effectiveMtu = mtu > 0 ? mtu : 9000;
        ArrayList dnsFiltered = new ArrayList<>();
        Iterator iterator1 = dnsServers.iterator();
        while (iterator1.hasNext()) {
            Object server = iterator1.next();
            if (!StringExtensions.isBlank((String) server)) {
                dnsFiltered.add(server);
            }
        }
        // If every DNS entry is blank or the list is empty, DefaultDns.SERVERS is used instead.
        List dns = dnsFiltered.isEmpty() ? DefaultDns.SERVERS : dnsFiltered;
        return new TunConfig(effectiveMtu, addresses, dns, routes, excludedRoutes, allowed, disallowed);
    }

    public static final void subscribeToState(ComposerScope scope) {
        // Applies this block to the composer with the unit value.
        InitBlock block = new InitBlock((byte) 8);
        ((SlotComposer) scope).apply(block, UnitValue.INSTANCE);
    }

    public static final void setStateIfChanged(ComposerScope scope, UpdateBlock transition, Object value) {
        // While inserting, the value is always stored and applied; otherwise an equal remembered
        // value skips both.
        if (!((SlotComposer) scope).inserting && Equality.equal(((SlotComposer) scope).rememberedValue(), value)) {
            return;
        }
        SlotComposer composer = (SlotComposer) scope;
        // The remembered value is updated before the transition runs.
        composer.updateRememberedValue(value);
        composer.apply(transition, value);
    }

    public static final InsetsValues copyInsets(EdgeInsets copyInsets) {
        // Edges are copied in left, top, right, bottom order.
        return new InsetsValues(copyInsets.left, copyInsets.top, copyInsets.right, copyInsets.bottom);
    }

}
