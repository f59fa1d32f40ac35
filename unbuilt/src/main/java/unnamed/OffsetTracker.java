/*
 * Resolves a position by adding two offsets to the anchor point: the offset currently reported by
 * the velocity tracker source, and the alignment of the content size from density. The last
 * reported offset is cached and reused when the source reports an unspecified one.
 */
package unnamed;

public final class OffsetTracker implements OffsetResolver {

    public final Density density;

    public final VelocityTrackerSource velocityTracker;

    public long lastOffset;

    public OffsetTracker(Density density, VelocityTrackerSource velocityTracker) {
        this.density = density;
        this.velocityTracker = velocityTracker;
        // Starts at 0, so an unspecified offset on the first call resolves to zero.
        this.lastOffset = 0L;
    }

    @Override
    public final long calculatePosition(Point2 point2, long windowSize, LayoutDirection direction, long contentSize) {
        long offset = this.velocityTracker.currentOffset();
        // An unspecified offset falls back to the last known one
        if ((0x7fffffff7fffffffL & offset) == 9205357640488583168L) {
            offset = this.lastOffset;
        }
        // Stored on every call, so the next unspecified reading reuses the latest known offset.
        this.lastOffset = offset;
        long aligned = this.density.align(contentSize, 0L, direction);
        int x = point2.x;
        // The point is packed with x in the high 32 bits and y in the low 32 bits; for example,
        // x=3, y=5 gives (3 << 32) | 5.
        return IntOffsets.plus(IntOffsets.plus(point2.y & 0xffffffffL | (long) x << 32, GeometryUtils.round(offset)), aligned);
    }
}
