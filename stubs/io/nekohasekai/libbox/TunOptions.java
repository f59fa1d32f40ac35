// Stand-in of the sing-box core's libbox binding (io.nekohasekai.libbox), written for this
// project from the app's call sites. It is not the real core and carries no proxy engine.
package io.nekohasekai.libbox;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The TUN settings of one "tun" inbound, handed to PlatformInterface.openTun. */
public final class TunOptions {
    private static final int DEFAULT_MTU = 9000;

    private int mtu;
    private boolean autoRoute;
    private final List<RoutePrefix> inet4Address = new ArrayList<>();
    private final List<RoutePrefix> inet6Address = new ArrayList<>();
    private final List<RoutePrefix> inet4RouteAddress = new ArrayList<>();
    private final List<RoutePrefix> inet6RouteAddress = new ArrayList<>();
    private final List<RoutePrefix> inet4RouteExcludeAddress = new ArrayList<>();
    private final List<RoutePrefix> inet6RouteExcludeAddress = new ArrayList<>();
    private final List<RoutePrefix> inet4RouteRange = new ArrayList<>();
    private final List<RoutePrefix> inet6RouteRange = new ArrayList<>();
    private List<String> dnsServerAddress = Collections.emptyList();
    private List<String> includePackage = Collections.emptyList();
    private List<String> excludePackage = Collections.emptyList();

    private TunOptions() {
    }

    /**
     * The core's TunOptions also reports an HTTP proxy setting, which this stub does not offer.
     */
    public int getMTU() {
        return mtu;
    }

    public boolean getAutoRoute() {
        return autoRoute;
    }

    public RoutePrefixIterator getInet4Address() {
        return new RoutePrefixIterator(inet4Address);
    }

    public RoutePrefixIterator getInet6Address() {
        return new RoutePrefixIterator(inet6Address);
    }

    public RoutePrefixIterator getInet4RouteAddress() {
        return new RoutePrefixIterator(inet4RouteAddress);
    }

    public RoutePrefixIterator getInet6RouteAddress() {
        return new RoutePrefixIterator(inet6RouteAddress);
    }

    /** With auto_route: route_address of this family, else a default route if the TUN has the family. */
    public RoutePrefixIterator getInet4RouteRange() {
        // Unlike the core, which takes the route_exclude_address prefixes out of the route range,
        // this stub returns the routes or the default route whole and only lists the excludes
        // apart.
        return new RoutePrefixIterator(inet4RouteRange);
    }

    public RoutePrefixIterator getInet6RouteRange() {
        return new RoutePrefixIterator(inet6RouteRange);
    }

    public RoutePrefixIterator getInet4RouteExcludeAddress() {
        return new RoutePrefixIterator(inet4RouteExcludeAddress);
    }

    public RoutePrefixIterator getInet6RouteExcludeAddress() {
        return new RoutePrefixIterator(inet6RouteExcludeAddress);
    }

    public StringIterator getDNSServerAddress() {
        return new Strings(dnsServerAddress);
    }

    public StringIterator getIncludePackage() {
        return new Strings(includePackage);
    }

    public StringIterator getExcludePackage() {
        return new Strings(excludePackage);
    }

    /** TunOptions for every "tun" inbound of a config already checked by Libbox.parseConfig. */
    static List<TunOptions> fromConfig(JSONObject root) throws Exception {
        List<TunOptions> out = new ArrayList<>();
        JSONArray inbounds = root.getJSONArray("inbounds");
        for (int i = 0; i < inbounds.length(); i++) {
            JSONObject inbound = inbounds.getJSONObject(i);
            if ("tun".equals(inbound.optString("type"))) {
                out.add(fromInbound(inbound, "inbounds[" + i + "]"));
            }
        }
        return out;
    }

    private static TunOptions fromInbound(JSONObject in, String where) throws Exception {
        TunOptions o = new TunOptions();
        splitByFamily(strings(in, "address", where), where + ".address", o.inet4Address, o.inet6Address);
        splitByFamily(strings(in, "route_address", where), where + ".route_address",
                o.inet4RouteAddress, o.inet6RouteAddress);
        splitByFamily(strings(in, "route_exclude_address", where), where + ".route_exclude_address",
                o.inet4RouteExcludeAddress, o.inet6RouteExcludeAddress);
        int mtu = in.optInt("mtu", 0);
        o.mtu = mtu > 0 ? mtu : DEFAULT_MTU;
        o.autoRoute = in.optBoolean("auto_route", false);
        if (o.autoRoute) {
            rangeOf(o.inet4RouteRange, o.inet4RouteAddress, o.inet4Address, "0.0.0.0/0");
            rangeOf(o.inet6RouteRange, o.inet6RouteAddress, o.inet6Address, "::/0");
        }
        if (in.has("dns_address")) {
            o.dnsServerAddress = strings(in, "dns_address", where);
        } else if (!o.inet4Address.isEmpty()) {
            // The first IPv4 address plus one, e.g. 172.19.0.1/30 gives 172.19.0.2.
            byte[] b = o.inet4Address.get(0).bytes.clone();
            for (int i = 3; i >= 0 && ++b[i] == 0; i--) {
                // carry into the next byte
            }
            o.dnsServerAddress = Collections.singletonList(RoutePrefix.formatIPv4(b));
        }
        o.includePackage = strings(in, "include_package", where);
        o.excludePackage = strings(in, "exclude_package", where);
        return o;
    }

    private static void rangeOf(List<RoutePrefix> range, List<RoutePrefix> routes, List<RoutePrefix> addresses,
                                String defaultRoute) throws Exception {
        if (!routes.isEmpty()) {
            range.addAll(routes);
        } else if (!addresses.isEmpty()) {
            range.add(RoutePrefix.parse(defaultRoute, "default route"));
        }
    }

    private static void splitByFamily(List<String> values, String where, List<RoutePrefix> v4, List<RoutePrefix> v6)
            throws Exception {
        for (String value : values) {
            RoutePrefix p = RoutePrefix.parse(value, where);
            (p.isIPv6() ? v6 : v4).add(p);
        }
    }

    /** A key holding a string or a list of strings; missing or null gives an empty list. */
    private static List<String> strings(JSONObject in, String key, String where) throws Exception {
        Object value = in.opt(key);
        List<String> out = new ArrayList<>();
        if (value == null || value == JSONObject.NULL) return out;
        if (value instanceof String) {
            out.add(((String) value).trim());
            return out;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                Object item = array.get(i);
                if (!(item instanceof String)) break;
                out.add(((String) item).trim());
            }
            if (out.size() == array.length()) return out;
        }
        throw new Exception(where + "." + key + ": expected a string or a list of strings");
    }

    /** A StringIterator over a fixed list. */
    private static final class Strings implements StringIterator {
        private final List<String> items;
        private int next;

        Strings(List<String> items) {
            this.items = items;
        }

        @Override
        public int len() {
            return items.size();
        }

        @Override
        public boolean hasNext() {
            return next < items.size();
        }

        @Override
        public String next() {
            return next < items.size() ? items.get(next++) : null;
        }
    }
}
