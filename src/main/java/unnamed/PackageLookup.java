/*
 * Caches installed packages grouped by uid: reload scans PackageManager once and publishes a whole
 * new map through a volatile field, and packagesForUid reads whichever map was last published.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Installed packages by uid, read once per reload; the fallback when PackageManager names none. */
public final class PackageLookup {
    private static volatile Map<Integer, List<String>> byUid = Collections.emptyMap();

    private PackageLookup() {}

    public static List<String> packagesForUid(int uid) {
        // Before the first reload, or for an unknown uid, this gives an empty list rather than
        // null.
        List<String> packages = byUid.get(uid);
        return packages != null ? packages : Collections.emptyList();
    }

    public static void reload(PackageManager packageManager) {
        Map<Integer, List<String>> map = new HashMap<>();
        for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            // Several packages can share one uid, so each uid collects a list in the order the
            // scan returns them.
            map.computeIfAbsent(info.uid, uid -> new ArrayList<>()).add(info.packageName);
        }
        byUid = map;
    }
}
