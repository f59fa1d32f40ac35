/*
 * Spec for a BrushNode carrying a brush and an alpha: create builds a new node from both values,
 * and update writes them into an existing node, which must be a BrushNode. equals compares the
 * brush by reference and alpha with ==.
 */
package unnamed;

public final class ColorStop extends SnapshotSpec {
    public final float alpha;
    public final FillBrush brush;

    public ColorStop(FillBrush brush, float alpha) {
        super();
        this.brush = brush;
        this.alpha = alpha;
    }

    @Override
    public final LayoutNode2 create() {
        BrushNode node = new BrushNode();
        node.brush = this.brush;
        node.alpha = this.alpha;
        return node;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ColorStop)) return false;
        ColorStop colorStop = (ColorStop) obj;
        return this.brush == colorStop.brush &&
                this.alpha == colorStop.alpha;
    }

    @Override
    public final void update(LayoutNode2 target) {
        BrushNode node = (BrushNode) target;
        node.brush = this.brush;
        node.alpha = this.alpha;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(this.alpha) + (this.brush.hashCode() * 31);
    }
}
