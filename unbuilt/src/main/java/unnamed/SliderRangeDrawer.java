/*
 * Draws up to five track segments on a layout scope from four observable fractions of the track
 * length. The packed size is unpacked into width and height, and a gap fraction is derived from
 * minGap. Each segment is drawn only when its range is non-empty once that gap is applied.
 * Segments alternate between the first and second stored long values.
 */
package unnamed;

public final class SliderRangeDrawer implements Continuation2 {

    public final boolean reverseLayout;
    public final float minGap;
    public final ObservableValue startValue;
    public final long startDuration;
    public final ObservableValue endValue;
    public final long endDuration;
    public final ObservableValue midValue;
    public final ObservableValue endBound;

    public SliderRangeDrawer(int drawTrackLine, float f, MutableFloatValue startValue, long j, MutableFloatValue endValue, long j2, MutableFloatValue midValue, MutableFloatValue endBound) {
        // Any nonzero int turns reverse on.
        this.reverseLayout = drawTrackLine != 0;
        this.minGap = f;
        this.startValue = startValue;
        this.startDuration = j;
        this.endValue = endValue;
        this.endDuration = j2;
        this.midValue = midValue;
        this.endBound = endBound;
    }

    @Override
    public final Object invoke(Object scope) {
        LayoutScope receiver = (LayoutScope)scope;
        // The packed size holds the height in the low 32 bits and the width in the high 32 bits,
        // each as raw float bits.
        float height = Float.intBitsToFloat((int)(receiver.getSize() & 4294967295L));
        float width = Float.intBitsToFloat((int)(receiver.getSize() >> 32));
        int reverse = this.reverseLayout ? 1 : 0;
        float gap = this.minGap;
        // With reverse on and a track no taller than it is wide, the gap grows by toPx of the
        // height.
        if (reverse != 0 && !(Float.intBitsToFloat((int)(receiver.getSize() & 4294967295L)) > Float.intBitsToFloat((int)(receiver.getSize() >> 32)))) {
            gap = receiver.toPx(height) + gap;
        }

        // Gap expressed as a fraction of the track width
        float f = gap / receiver.toPx(width);
        // For example, a gap of 8 over toPx(width) of 200 gives f = 0.04; f is added or subtracted
        // at segment edges so that segments stay apart.
        float floatValue = ((Number)this.startValue.getValue()).floatValue();
        long j = this.startDuration;
        // This segment runs from startValue plus f to 1, or from 0 when startValue is not
        // positive. It is skipped when startValue lies within f of the end. For example, start 0.5
        // with f 0.04 draws 0.54 to 1.
        if (floatValue < 1.0f - f) {
            ProgressIndicators.drawTrackLine(receiver, ((Number)this.startValue.getValue()).floatValue() > 0.0f ? f + ((Number)this.startValue.getValue()).floatValue() : 0.0f, 1.0f, j, height, reverse);
        }
        float floatValue2 = ((Number)this.startValue.getValue()).floatValue() - ((Number)this.endValue.getValue()).floatValue();
        long j2 = this.endDuration;
        // Drawn with the second long value, and only when startValue exceeds endValue.
        if (floatValue2 > 0.0f) {
            ProgressIndicators.drawTrackLine(receiver, ((Number)this.startValue.getValue()).floatValue(), ((Number)this.endValue.getValue()).floatValue(), j2, height, reverse);
        }
        // This segment spans midValue to endValue, with each edge inset by f unless it sits at 0
        // or 1.
        if (((Number)this.endValue.getValue()).floatValue() > f) {
            ProgressIndicators.drawTrackLine(receiver, ((Number)this.midValue.getValue()).floatValue() > 0.0f ? f + ((Number)this.midValue.getValue()).floatValue() : 0.0f, ((Number)this.endValue.getValue()).floatValue() < 1.0f ? ((Number)this.endValue.getValue()).floatValue() - f : 1.0f, j, height, reverse);
        }
        if (((Number)this.midValue.getValue()).floatValue() - ((Number)this.endBound.getValue()).floatValue() > 0.0f) {
            ProgressIndicators.drawTrackLine(receiver, ((Number)this.midValue.getValue()).floatValue(), ((Number)this.endBound.getValue()).floatValue(), j2, height, reverse);
        }
        if (((Number)this.endBound.getValue()).floatValue() > f) {
            // The last segment starts at 0 and ends f short of endBound, or at 1 once endBound
            // reaches 1.
            ProgressIndicators.drawTrackLine(receiver, 0.0f, ((Number)this.endBound.getValue()).floatValue() < 1.0f ? ((Number)this.endBound.getValue()).floatValue() - f : 1.0f, j, height, reverse);
        }

        return UnitValue.INSTANCE;
    }
}
