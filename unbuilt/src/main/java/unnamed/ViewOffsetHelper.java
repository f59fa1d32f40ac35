/*
 * Produces a view's transform relative to its window by shifting the global matrix by the root
 * view's window-minus-screen offset.
 */
package unnamed;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewParent;

public final class ViewOffsetHelper {

    public static final ViewOffsetHelper INSTANCE = new ViewOffsetHelper();

    // Turns the global transform of the view into one relative to its window before copying it out.
    public final void mapPointsToWindow(View view, float[] values, Matrix matrix, int[] location) {
        matrix.reset();
        view.transformMatrixToGlobal(matrix);
        ViewParent parent = view.getParent();
        // Climbs to the topmost View ancestor, on which both locations are measured.
        while (parent instanceof View) {
            View parentView = (View) parent;
            parent = parentView.getParent();
            view = parentView;
        }
        view.getLocationOnScreen(location);
        int screenX = location[0];
        int screenY = location[1];
        view.getLocationInWindow(location);
        // Example: a root at (0, 100) on screen and (0, 0) in its window gives a translation of
        // (0, -100).
        matrix.postTranslate(location[0] - screenX, location[1] - screenY);
        Lists.copyMatrix(matrix, values);
    }
}
