/*
 * Shrinks the window insets passed to a dialog's content by the space its first child already
 * leaves around itself, unless the dialog view fits decor itself. Both callbacks measure the four
 * gaps between the child and the content view's edges and clamp each at zero. If all four are zero
 * they return their input untouched. Otherwise one callback insets the compat insets, and the
 * other insets both halves of a bounds pair.
 */
package unnamed;

import android.view.View;

import java.util.List;

public final class ChildInsetsListener extends InsetsListenerBase {
    public final DialogContentView $dialogContentView;

    public ChildInsetsListener(DialogContentView dialogContentView) {
        super(1);
        this.$dialogContentView = dialogContentView;
    }

    @Override
    public final InsetsCompat onApplyWindowInsets(InsetsCompat insetsCompat, List list) {
        DialogContentView dialogContentView = this.$dialogContentView;
        if (!dialogContentView.decorFitting) {
            // Requires the content view to have at least one child whenever decorFitting is false.
            View childAt = dialogContentView.getChildAt(0);
            // Example: in a 400-wide view, a child spanning 16 to 384 gives left and right gaps of
            // 16; a child overhanging an edge gives 0 there, never a negative gap.
            int max = Math.max(0, childAt.getLeft());
            int max2 = Math.max(0, childAt.getTop());
            int max3 = Math.max(0, dialogContentView.getWidth() - childAt.getRight());
            int max4 = Math.max(0, dialogContentView.getHeight() - childAt.getBottom());
            if (max != 0 || max2 != 0 || max3 != 0 || max4 != 0) {
                return insetsCompat.impl.inset(max, max2, max3, max4);
            }
            return insetsCompat;
        }
        return insetsCompat;
    }

    @Override
    public final TaggedPair onApplyInsetsWithPadding(InsetsContext insetsContext, TaggedPair bounds) {
        DialogContentView dialogContentView = this.$dialogContentView;
        if (!dialogContentView.decorFitting) {
            View childAt = dialogContentView.getChildAt(0);
            int max = Math.max(0, childAt.getLeft());
            int max2 = Math.max(0, childAt.getTop());
            int max3 = Math.max(0, dialogContentView.getWidth() - childAt.getRight());
            int max4 = Math.max(0, dialogContentView.getHeight() - childAt.getBottom());
            if (max != 0 || max2 != 0 || max3 != 0 || max4 != 0) {
                EdgeInsets insets = EdgeInsets.of(max, max2, max3, max4);
                int left = insets.left;
                int top = insets.top;
                int right = insets.right;
                int bottom = insets.bottom;
                // The same four gaps are subtracted from both the first and the second insets of
                // the pair.
                return new TaggedPair(InsetsCompat.insetInsets((EdgeInsets) bounds.first, left, top, right, bottom),
                        InsetsCompat.insetInsets((EdgeInsets) bounds.second, left, top, right, bottom), (byte) 7);
            }
            return bounds;
        }
        return bounds;
    }
}
