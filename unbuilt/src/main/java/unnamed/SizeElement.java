/*
 * Immutable description of width, height, minimum sizes and the enforceMinimum flag, used to
 * create or refresh a SizeNode. create and update copy the same five fields, so a reused node ends
 * up like a new one. Equality and hashing cover all five fields.
 */
package unnamed;

final class SizeElement extends SnapshotSpec {
    public final boolean enforceMinimum;
    public final float height;
    public final float minHeight;
    public final float minWidth;
    public final float width;

    /**
     * Bit 1 of the mask replaces width with NaN, bit 2 height, bit 4 minWidth and bit 8 minHeight;
     * e.g. 12 leaves width and height and sets both minimums to NaN; enforceMinimum is always true
     * here.
     */
    public SizeElement(float f, float f2, float f3, float f4, int i) {
        this((i & 1) != 0 ? Float.NaN : f, (i & 2) != 0 ? Float.NaN : f2, (i & 4) != 0 ? Float.NaN : f3, (i & 8) != 0 ? Float.NaN : f4, true);
    }

    @Override // unnamed.SnapshotSpec
    public final ViewState create() {
        SizeNode node = new SizeNode();
        node.width = this.width;
        node.height = this.height;
        node.minWidth = this.minWidth;
        node.minHeight = this.minHeight;
        node.enforceMinimum = this.enforceMinimum;
        return node;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SizeElement)) {
            return false;
        }
        SizeElement sizeElement = (SizeElement) obj;
        return FloatCompare.equal(this.width, sizeElement.width) && FloatCompare.equal(this.height, sizeElement.height) && FloatCompare.equal(this.minWidth, sizeElement.minWidth) && FloatCompare.equal(this.minHeight, sizeElement.minHeight) && this.enforceMinimum == sizeElement.enforceMinimum;
    }

    @Override
    public final int hashCode() {
        // Hashes every field that equals compares, so equal elements hash alike.
        return Boolean.hashCode(this.enforceMinimum) + Bits.mixFloat(this.minHeight, Bits.mixFloat(this.minWidth, Bits.mixFloat(this.height, Float.hashCode(this.width) * 31, 31), 31), 31);
    }

    @Override // unnamed.SnapshotSpec
    public final void update(ViewState node) {
        SizeNode node2 = (SizeNode) node;
        node2.width = this.width;
        node2.height = this.height;
        node2.minWidth = this.minWidth;
        node2.minHeight = this.minHeight;
        node2.enforceMinimum = this.enforceMinimum;
    }

    public SizeElement(float f, float f2, float f3, float f4, boolean z) {
        this.width = f;
        this.height = f2;
        this.minWidth = f3;
        this.minHeight = f4;
        this.enforceMinimum = z;
    }
}
