/*
 * Forwards Android network callbacks to the platform interface. Available and capability-changed
 * events publish the affected network, while a lost network publishes null; each call hands over
 * the same connectivity manager and libbox listener given at construction, so publishWatched does
 * the real work.
 */
package lol.siag.link.vpn;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import io.nekohasekai.libbox.InterfaceUpdateListener;

public final class NetworkWatcher extends ConnectivityManager.NetworkCallback {
    public final ConnectivityManager manager;
    public final InterfaceUpdateListener listener;
    public final SiagPlatformInterface platform;

    public NetworkWatcher(SiagPlatformInterface sPlatformInterface,
                          ConnectivityManager connectivityManager,
                          InterfaceUpdateListener interfaceUpdateListener) {
        this.platform = sPlatformInterface;
        this.manager = connectivityManager;
        this.listener = interfaceUpdateListener;
    }

    @Override
    public final void onAvailable(Network network) {
        this.platform.publishWatched(this.manager, this.listener, network);
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        // A capability change republishes a network that is already available, so updates to it
        // also reach the listener.
        this.platform.publishWatched(this.manager, this.listener, network);
    }

    @Override
    public final void onLost(Network network) {
        // the lost network is reported as no network
        this.platform.publishWatched(this.manager, this.listener, null);
    }
}
