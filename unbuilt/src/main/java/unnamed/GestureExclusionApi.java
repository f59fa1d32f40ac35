/*
 * Sets a single rectangle anchored at the origin as the view's system gesture exclusion area; the
 * parameter left becomes its right edge and right becomes its bottom edge.
 */
package unnamed;

import android.graphics.Rect;

import java.util.List;

public class GestureExclusionApi extends PlatformTypefaces {
    public GestureExclusionApi(byte b) {
        super(b);
    }

    @Override
    public final void setExclusionRects(GestureView view, int left, int right) {
        Rect rect = new Rect(0, 0, left, right);
        Rect[] rects = {rect};
        List rectList = Lists.listOf(rects);
        view.setSystemGestureExclusionRects(rectList);
    }
}
