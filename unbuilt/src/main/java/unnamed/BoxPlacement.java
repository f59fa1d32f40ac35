/*
 * Placement callback that puts one measured item into a PlacementScope at an offset returned by
 * the owning GridMeasurePolicy's slotsPerLine function. That function is given the per-axis
 * differences computed below together with the layout direction.
 */
package unnamed;

public final class BoxPlacement implements Continuation2 {
    public final GridMeasurePolicy owner;
    public final int index;
    public final Placeable item;
    public final int top;
    public final MeasureScope density;

    public BoxPlacement(GridMeasurePolicy gridMeasurePolicy, int index, Placeable finalMeasure, int top, MeasureScope density) {
        this.owner = gridMeasurePolicy;
        this.index = index;
        this.item = finalMeasure;
        this.top = top;
        this.density = density;
    }

    @Override
    public final Object run(Object placeScope) {
        PlacementScope placeRectInLayout = (PlacementScope) placeScope;
        SuspendFunction2 slotsPerLine = owner.slotsPerLine;
        Placeable item = this.item;
        // Per-axis difference between the stored bounds and the item size; for example, index 120
        // and width 40 give x = 80.
        int x = index - item.width;
        int y = top - item.height;
        // x in the high 32 bits, y in the low 32 bits
        long packedSize = (long) x << 32 | y & 0xffffffffL;
        long value = ((PackedOffset) slotsPerLine.invoke(new PackedSize(packedSize), density.getLayoutDirection())).packedValue;
        PlacementScope.placeAt(placeRectInLayout, item, value);
        return UnitValue.INSTANCE;
    }
}
