/*
 * Measure policy that measures no children. It pushes its layout direction into the popup and
 * reports a 0 by 0 layout with an empty alignment map and a fixed placement block.
 */
package unnamed;

import java.util.List;

public final class LayoutDirectionMeasurePolicy implements MeasurePolicy {

    public final PopupView popup;

    public final LayoutDirection layoutDirection;

    public LayoutDirectionMeasurePolicy(PopupView popup, LayoutDirection layoutDirection) {
        this.popup = popup;
        this.layoutDirection = layoutDirection;
    }

    @Override
    public final MeasureResult measure(MeasureScope measureScope, List list, long constraints) {
        // This side effect runs on every measure pass, so the popup follows changes in direction.
        this.popup.setParentLayoutDirection(this.layoutDirection);
        PlacementBlock placement = new PlacementBlock((byte) 12);
        return measureScope.layout(0, 0, EmptyMap.INSTANCE, placement);
    }
}
