/*
 * Creates and updates a FillMaxSizeNode with direction Max and matchParentSize true. The element
 * has no fields, so every instance equals every other and all share one fixed hash code.
 */
package unnamed;

final class FillMaxSizeElement extends SnapshotSpec {
    @Override
    public final LayoutNode2 create() {
        FillMaxSizeNode node = new FillMaxSizeNode();
        node.direction = FillDirection.Max;
        node.matchParentSize = true;
        return node;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        FillMaxSizeElement other = o instanceof FillMaxSizeElement ? (FillMaxSizeElement) o : null;
        if (other == null) return false;
        return true;
    }

    /**
     * Resets the same two fields that create() sets, so a reused node ends in the same state as a
     * new one.
     */
    @Override
    public final void update(LayoutNode2 node) {
        FillMaxSizeNode current = (FillMaxSizeNode) node;
        current.direction = FillDirection.Max;
        current.matchParentSize = true;
    }

    @Override
    public final int hashCode() {
        return (FillDirection.Max.hashCode() * 31) + Boolean.hashCode(true);
    }

    public FillMaxSizeElement() {}
}
