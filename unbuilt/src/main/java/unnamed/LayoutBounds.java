package unnamed;

import android.view.View;

public final class LayoutBounds {
    public static final LayoutBounds INSTANCE = new LayoutBounds();

    // Checks if showing layout bounds is enabled.
    public final boolean isLayoutBoundsShowing(View view) {
        // View.isShowingLayoutBounds exists only from API level 29 on.
        return view.isShowingLayoutBounds();
    }
}
