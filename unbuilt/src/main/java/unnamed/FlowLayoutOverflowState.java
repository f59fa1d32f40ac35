/*
 * Overflow state with no fields. toString reports a fixed Clip type with zero minimums, equals
 * accepts any instance of the class, and hashCode is a matching constant. computeOverflow flips
 * the constraints' orientation, then for each non-null FlowLine finds the line at the resulting
 * axis index and packs that index with the line's end into a PackedLine.
 */
package unnamed;

public final class FlowLayoutOverflowState {

    public final void computeOverflow(FlowLine lines, FlowLine times, long constraints) {
        long newConstraints = ImageUtils.flipOrientation(constraints, FlowAxis.Horizontal);
        if (lines != null) {
            int index = lines.lineIndexAt(OffsetUtils.axisIndex(newConstraints));
            long packed = PackedLine.pack(index, lines.lineEnd(index));
            new PackedLine(packed);
        }
        if (times != null) {
            int index = times.lineIndexAt(OffsetUtils.axisIndex(newConstraints));
            long packed = PackedLine.pack(index, times.lineEnd(index));
            new PackedLine(packed);
        }
    }

    @Override
    public final String toString() {
        return "FlowLayoutOverflowState(type=" + FlowType.Clip
                + ", minLinesToShowCollapse=0, minCrossAxisSizeToShowCollapse=0)";
    }

    @Override
    public final int hashCode() {
        int hash = StringBuilders.combineHash(0, FlowType.Clip.hashCode() * 31, 31);
        return Integer.hashCode(0) + hash;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof FlowLayoutOverflowState)) return false;
        return true;
    }
}
