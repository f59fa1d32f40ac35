/*
 * Wraps a view's root window insets in InsetsCompat, then primes its implementation with that
 * wrapper and the root view before returning it. Returns null when the view has no root insets,
 * for example when it is not attached to a window.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public abstract class WindowInsetsUtils {
    public static InsetsCompat getRootWindowInsetsCompat(View view) {
        WindowInsets rootWindowInsets = view.getRootWindowInsets();
        if (rootWindowInsets == null) {
            return null;
        }

        InsetsCompat windowInsets = InsetsCompat.from(rootWindowInsets, null);
        InsetsImpl controller = windowInsets.impl;
        controller.attachInsets(windowInsets);
        View findRootView = view.getRootView();
        controller.copyFromRootView(findRootView);
        controller.bindRootView(findRootView);
        controller.finish();
        return windowInsets;
    }
}
