/*
 * Ranks candidate networks by a score and picks the best one. rankServers first scans for any
 * usable Wi-Fi candidate. It then scores every connected, unsuspended, unblocked candidate whose
 * interface is not excluded, drops the rest, and sorts highest first. selectServer takes the head
 * of that ranking and reduces its transport set to one NetworkType through selectNetworkType.
 * buildNetworkTypes goes the other way, turning three allow flags into a set of types.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.comparisons.ComparisonsKt;

public abstract class VpnConfigUtils {
    public static NetworkMatch selectServer(String currentEndpoint, List servers) {
        // An empty ranking, including one from an empty input list, yields null rather than a
        // match.
        ServerCandidate best = (ServerCandidate) CollectionsKt.firstOrNull(VpnConfigUtils.rankServers(currentEndpoint, servers));
        if (best == null) {
            return null;
        }
        // A null interface name becomes an empty string in the returned match.
        String endpoint = best.interfaceName;
        if (endpoint == null) {
            endpoint = "";
        }
        NetworkType transport = VpnConfigUtils.selectNetworkType(best.transports);
        return new NetworkMatch(best.id, endpoint, best.port, transport, best.validated, best.metadata);
    }

    /**
     * Preference order is Ethernet, then Wi-Fi, then cellular; an empty set, or one holding only
     * other types, gives OTHER.
     */
    public static NetworkType selectNetworkType(Set networkType) {
        NetworkType type = NetworkType.ETHERNET;
        if (networkType.contains(type)) {
            return type;
        }
        type = NetworkType.WIFI;
        if (networkType.contains(type)) {
            return type;
        }
        type = NetworkType.CELLULAR;
        if (networkType.contains(type)) {
            return type;
        }
        return NetworkType.OTHER;
    }

    public static ArrayList rankServers(String currentEndpoint, List servers) {
        boolean hasWifi = false;
        if (!servers.isEmpty()) {
            Iterator iterator3 = servers.iterator();
            while (iterator3.hasNext()) {
                ServerCandidate details = (ServerCandidate) iterator3.next();
                // This pre-scan does not consult InterfaceNames.isExcluded, so an excluded Wi-Fi
                // candidate can still turn on the Wi-Fi bonus for the others.
                if (!details.suspended && !details.blocked && details.connected && VpnConfigUtils.selectNetworkType(details.transports) == NetworkType.WIFI) {
                    hasWifi = true;
                    break;
                }
            }
        }
        ArrayList scored = new ArrayList<>();
        Iterator iterator4 = servers.iterator();
        while (iterator4.hasNext()) {
            ServerCandidate details = (ServerCandidate) iterator4.next();
            boolean connected = details.connected;
            Pair pair = null;
            int score;
            if (connected && !details.suspended && !details.blocked && !InterfaceNames.isExcluded(details.interfaceName)) {
                // Validation adds 100, more than the largest transport weight plus the
                // current-endpoint bonus (30 + 25 = 55), but less than the 120 Wi-Fi bonus.
                score = details.validated ? 100 : 0;
                NetworkType transport = VpnConfigUtils.selectNetworkType(details.transports);
                // Weight by transport, in the enum's declaration order
                switch (transport.ordinal()) {
                    case 0:
                        score += 20;
                        break;
                    case 1:
                        score += 10;
                        break;
                    case 2:
                        score += 30;
                        break;
                    case 3:
                        score += 5;
                        break;
                    // An ordinal above 3 reports through ErrorReporter.fail and makes the whole
                    // ranking return null, so every NetworkType constant must have a case above.
                    default:
                        ErrorReporter.fail();
                        return null;
                }
                // When any usable Wi-Fi candidate exists, each Wi-Fi candidate gains 120, enough
                // to outrank a validated non-Wi-Fi one; connected is already true in this branch.
                if (hasWifi && transport == NetworkType.WIFI && connected) {
                    score += 120;
                }
                // The current endpoint is matched against the candidate id, not its interface
                // name. Example: a validated candidate of ordinal 2 that is not Wi-Fi and matches
                // it scores 100 + 30 + 25 = 155.
                if (currentEndpoint != null && details.id.equals(currentEndpoint)) {
                    score += 25;
                }
            } else {
                // MIN_VALUE marks an unusable candidate; real scores are at least 5, so the check
                // below drops only these.
                score = Integer.MIN_VALUE;
            }
            if (score != Integer.MIN_VALUE) {
                pair = new Pair(details, Integer.valueOf(score));
            }
            if (pair != null) {
                scored.add(pair);
            }
        }
        // The arguments are swapped to sort descending; sortedWith is stable, so equal scores keep
        // their input order.
        Comparator byScoreDescending = (a, b) -> ComparisonsKt.compareValues((Integer) ((Pair) b).getSecond(), (Integer) ((Pair) a).getSecond());
        Iterable sorted = CollectionsKt.sortedWith(scored, byScoreDescending);
        ArrayList result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sorted, 10));
        for (Pair entry : (Iterable<Pair>) sorted) {
            result.add((ServerCandidate) entry.getFirst());
        }
        return result;
    }

    /**
     * With all three flags false the set holds OTHER alone, so the result is never empty.
     */
    public static Set buildNetworkTypes(boolean allowWifi, boolean allowCellular, boolean allowEthernet) {
        Set builder = SetsKt.createSetBuilder();
        if (allowWifi) {
            builder.add(NetworkType.WIFI);
        }
        if (allowCellular) {
            builder.add(NetworkType.CELLULAR);
        }
        if (allowEthernet) {
            builder.add(NetworkType.ETHERNET);
        }
        if (builder.isEmpty()) {
            builder.add(NetworkType.OTHER);
        }
        return SetsKt.build(builder);
    }
}
