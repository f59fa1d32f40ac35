/*
 * Forwards system callbacks to one HostView. Configuration changes go to updateConfiguration. Low
 * memory and every trim level clear the owner's memory cache map and evict its resource cache.
 * Window focus changes are published to windowInfo.focused.
 */
package unnamed;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.view.ViewTreeObserver;

public final class HostCallbacks implements ComponentCallbacks2, ViewTreeObserver.OnWindowFocusChangeListener {
    public final HostView owner;

    public HostCallbacks(HostView owner) {
        this.owner = owner;
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        owner.updateConfiguration(configuration);
    }

    @Override
    public final void onLowMemory() {
        HostView owner = this.owner;
        owner.memoryCache.map.clear();
        LockedCache cache = owner.resourceCache;
        // Eviction holds the LockedCache monitor while it clears the store, whereas the map clear
        // above takes no lock.
        synchronized (cache) {
            cache.store.evictAll();
        }
    }

    @Override
    public final void onTrimMemory(int i) {
        // The trim level is ignored, so even a mild trim drops both caches.
        HostView owner = this.owner;
        owner.memoryCache.map.clear();
        LockedCache cache = owner.resourceCache;
        synchronized (cache) {
            cache.store.evictAll();
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        this.owner.windowInfo.focused.setValue(Boolean.valueOf(hasFocus));
    }
}
