/*
 * Layout node with four edge paddings and a wrapSize flag that measure does not read. Each side is
 * converted through toPx separately before the two sides are summed, and the child's measured size
 * plus these sums is clamped back into the incoming constraints.
 */
package unnamed;

public final class PaddingModifier extends LayoutNode2 implements MeasureNode {

    public float startPadding;

    public float topPadding;

    public float endPadding;

    public float bottomPadding;

    public boolean wrapSize;

    // Measures the child inside the paddings and grows the result by them.
    @Override
    public final MeasureOutcome measure(MeasureEnv env, MeasureChild child, long constraints) {
        int w = env.toPx(startPadding) + env.toPx(endPadding);
        int h = env.toPx(topPadding) + env.toPx(bottomPadding);
        // Constraints shrink by the padding totals so the child is measured in the space left
        // inside them.
        PlacedBox placed = child.measure(ConstraintMath.offset(-w, -h, constraints));
        // Clamping keeps the result within the constraints even when child plus padding exceeds
        // the maximum.
        int width = ConstraintMath.constrainWidth(placed.width + w, constraints);
        int height = ConstraintMath.constrainHeight(placed.height + h, constraints);
        LambdaDispatch t = new LambdaDispatch(this, placed, (byte) 18);
        return env.layout(width, height, EmptyMapping.INSTANCE, t);
    }
}
