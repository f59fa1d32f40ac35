package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

abstract class CommonUtils {

    companion object {

        @JvmStatic
        fun currentNetworkKind(context: Context): NetworkKind {
            val manager = context.applicationContext.getSystemService(ConnectivityManager::class.java)
            val other = NetworkKind.OTHER
            if (manager == null) {
                return other
            }
            // The active network is checked first, then the others without duplicates. Networks
            // that are VPN or lack internet are skipped. The first remaining network decides:
            // Wi-Fi or cellular maps to its kind, and any other transport ends the search with
            // OTHER.
            val networks = ArrayList<Network>()
            val activeNetwork = manager.activeNetwork
            if (activeNetwork != null) {
                networks.add(activeNetwork)
            }
            for (network in manager.allNetworks) {
                if (!networks.contains(network)) {
                    networks.add(network)
                }
            }
            val iterator = networks.iterator()
            while (iterator.hasNext()) {
                val network = iterator.next()
                val capabilities = manager.getNetworkCapabilities(network)
                if (capabilities == null || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                    !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                ) {
                    continue
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return NetworkKind.WIFI
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return NetworkKind.CELL
                }
                break
            }
            return other
        }
    }
}
