/*
 * Describes each usable network from ConnectivityManager and picks which one to prefer.
 * collectNetworkEntries pairs every network that has capabilities and a named interface with a
 * ServerCandidate holding its id, interface, index, transport set and internet, validated, VPN,
 * match and metered flags. selectNetworks hands those candidates, plus the id of the active
 * non-VPN network, to VpnConfigUtils.selectServer and rankServers, then maps the top-ranked
 * candidate's id back to its Network. It returns null when selectServer finds no match or the
 * ranked id has no network.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Static helpers for choosing the underlying network.
 */
public abstract class NetworkUtils {
   /**
    * Networks without capabilities, without link properties or with an empty interface name are
    * skipped, so the result can be shorter than getAllNetworks(); otherwise its order follows that
    * array.
    */
   public static ArrayList collectNetworkEntries(ConnectivityManager connectivityManager, String vpnInterfaceName) {
      Network[] networks = connectivityManager.getAllNetworks();
      networks.getClass();
      ArrayList result = new ArrayList();

      for (Network network : networks) {
         NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
         NetworkEntry entry = null;
         if (networkCapabilities != null) {
            LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
            String interfaceName = linkProperties != null ? linkProperties.getInterfaceName() : null;
            if (interfaceName != null && interfaceName.length() != 0) {
               network.getClass();
               // The Network's toString serves as the id; selectNetworks compares it with the
               // active network's toString and uses it as the lookup key.
               String id = network.toString();
               id.getClass();
               int interfaceIndex = InterfaceIndexes.resolve(-1, interfaceName);
               boolean hasWifi = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
               boolean hasCell = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
               boolean hasEthernet = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
               Set transports = SetsKt.createSetBuilder();
               if (hasWifi) {
                  transports.add(NetworkType.WIFI);
               }

               if (hasCell) {
                  transports.add(NetworkType.CELLULAR);
               }

               if (hasEthernet) {
                  transports.add(NetworkType.ETHERNET);
               }

               // A network with none of the three checked transports, such as one whose only
               // transport is VPN, gets OTHER, so the set is never empty.
               if (transports.isEmpty()) {
                  transports.add(NetworkType.OTHER);
               }

               transports = SetsKt.build(transports);

               boolean hasInternet = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
               boolean isValidated = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
               boolean isVpn = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
               // Always false when no VPN interface name is passed in.
               boolean isMatch = vpnInterfaceName != null && Intrinsics.areEqual(interfaceName, vpnInterfaceName);
               // capability 11 marks a network as not metered
               boolean isMetered = !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
               ServerCandidate candidate = new ServerCandidate(id, interfaceName, interfaceIndex, transports, hasInternet, isValidated, isVpn, isMatch, isMetered);
               entry = new NetworkEntry(network, candidate);
            }
         }

         if (entry != null) {
            result.add(entry);
         }
      }

      return result;
   }

   /**
    * Returns a selection holding exactly one preferred Network together with the match from
    * selectServer, or null.
    */
   public static NetworkSelection selectNetworks(ConnectivityManager connectivityManager, String vpnInterfaceName) {
      ArrayList networkEntries = collectNetworkEntries(connectivityManager, vpnInterfaceName);
      Network activeNetwork = connectivityManager.getActiveNetwork();
      String activeId;
      NetworkCapabilities capabilities;
      // a VPN is not taken as the active network
      if (activeNetwork != null && (capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)) != null
            && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
         activeId = activeNetwork.toString();
      } else {
         activeId = null;
      }

      ArrayList candidates = new ArrayList(CollectionsKt.collectionSizeOrDefault(networkEntries, 10));
      int size = networkEntries.size();
      int index = 0;
      while (index < size) {
         Object item = networkEntries.get(index);
         index++;
         candidates.add(((NetworkEntry) item).candidate);
      }

      // The match is only checked for null here and is then carried into the result; which network
      // is preferred comes from the ranking below.
      NetworkMatch match = VpnConfigUtils.selectServer(activeId, candidates);
      if (match != null) {
         // A second list of the same candidates, in the same order, feeds rankServers; only the
         // first element of the ranking is used.
         ArrayList rankingInput = new ArrayList(CollectionsKt.collectionSizeOrDefault(networkEntries, 10));
         int rankingSize = networkEntries.size();
         int rankingIndex = 0;
         while (rankingIndex < rankingSize) {
            Object item = networkEntries.get(rankingIndex);
            rankingIndex++;
            rankingInput.add(((NetworkEntry) item).candidate);
         }

         ServerCandidate best = (ServerCandidate) CollectionsKt.firstOrNull(VpnConfigUtils.rankServers(activeId, rankingInput));
         String bestId;
         if (best != null) {
            bestId = best.id;
         } else {
            bestId = null;
         }

         // Holds at most the single top-ranked id; when the ranking is empty the set is empty,
         // preferred ends up empty and null is returned.
         Set priorityGroup = CollectionsKt.toSet(bestId != null ? CollectionsKt.listOf(bestId) : EmptyList.INSTANCE);
         int mapCapacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(networkEntries, 10));
         // The map capacity is never below 16.
         int capacity = mapCapacity < 16 ? 16 : mapCapacity;
         LinkedHashMap byId = new LinkedHashMap(capacity);
         int entryCount = networkEntries.size();
         int entryIndex = 0;
         while (entryIndex < entryCount) {
            Object item = networkEntries.get(entryIndex);
            entryIndex++;
            // Keyed by id; should two entries share an id, the later one replaces the earlier.
            byId.put(((NetworkEntry) item).candidate.id, item);
         }

         ArrayList preferredList = new ArrayList();
         for (Object idObject : (Iterable) priorityGroup) {
            String id = (String) idObject;
            NetworkEntry entry = (NetworkEntry) byId.get(id);
            Network network;
            if (entry != null) {
               network = entry.network;
            } else {
               network = null;
            }

            if (network != null) {
               preferredList.add(network);
            }
         }

         Network[] preferred = (Network[]) preferredList.toArray(new Network[0]);
         // Non-empty only when the ranked id maps to an entry, whose Network becomes the sole
         // preferred network.
         if (preferred.length != 0) {
            return new NetworkSelection(preferred, match);
         }
      }

      return null;
   }

}
