/*
 * A layout modifier node that hands measuring entirely to its stored measureBlock callback and
 * wraps the raw long constraints in PackedConstraints first.
 */
package unnamed;

public final class LayoutModifierImpl extends LayoutNode2 implements qj0 {
    public MeasureBlock measureBlock;

    @Override
    public final MeasureOutput measure(MeasureContext measure, MeasureTarget measurable, long constraints) {
        return (MeasureOutput) this.measureBlock.invoke(measure, measurable, new PackedConstraints(constraints));
    }

    public final String toString() {
        return "LayoutModifierImpl(measureBlock=" + this.measureBlock + ")";
    }
}
