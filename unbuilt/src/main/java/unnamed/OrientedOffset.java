/*
 * Accumulates a 2D offset packed into a long, with two floats in the high and low 32 bits. Once
 * the offset's size reaches a threshold, it returns the part beyond that threshold. With an
 * orientation, only the axis component is measured and moved toward zero by the threshold, and the
 * cross component passes through unchanged. Without one, the vector length is measured and the
 * vector is shortened by the threshold along its own direction. computeSnapOffset mutates
 * packedValue on every call.
 */
package unnamed;

public final class OrientedOffset {
    public Orientation orientation;
    public long packedValue;

    public OrientedOffset(Orientation orientation) {
        this(0L, orientation);
    }

    public OrientedOffset(long packedValue, Orientation orientation) {
        this.orientation = orientation;
        this.packedValue = packedValue;
    }

    public static long computeSnapOffset(OrientedOffset orientedOffset, long delta, float threshold) {
        long sum = OffsetMath.add(orientedOffset.packedValue, delta);
        // The sum is stored before the threshold test, so deltas below the threshold add up across
        // calls.
        orientedOffset.packedValue = sum;
        float magnitude = orientedOffset.orientation == null ? OffsetMath.magnitude(sum) : Math.abs(orientedOffset.getAxisValue(sum));
        // A zero offset never passes, even with a threshold of zero.
        if (magnitude > 0.0f && magnitude >= threshold) {
            if (orientedOffset.orientation == null) {
                long current = orientedOffset.packedValue;
                float length = OffsetMath.magnitude(current);
                // The length is positive here because of the check above, so this yields the unit
                // direction, which is then scaled by threshold and subtracted.
                float unitX = Float.intBitsToFloat((int) (current >> 32)) / length;
                float unitY = Float.intBitsToFloat((int) (current & 4294967295L)) / length;
                long scaled = OffsetMath.scale(((long) Float.floatToRawIntBits(unitX) << 32) | (Float.floatToRawIntBits(unitY) & 4294967295L), threshold);
                return OffsetMath.subtract(orientedOffset.packedValue, scaled);
            }
            // Example: an axis value of -12 with threshold 8 gives -12 - (-1 × 8) = -4, pulled
            // toward zero by the threshold.
            float axisValue = orientedOffset.getAxisValue(orientedOffset.packedValue) - (Math.signum(orientedOffset.getAxisValue(orientedOffset.packedValue)) * threshold);
            long current = orientedOffset.packedValue;
            float crossValue = Float.intBitsToFloat((int) (orientedOffset.orientation == Orientation.Horizontal ? current & 4294967295L : current >> 32));
            if (orientedOffset.orientation == Orientation.Horizontal) {
                return ((long) Float.floatToRawIntBits(axisValue) << 32) | (Float.floatToRawIntBits(crossValue) & 4294967295L);
            }
            return ((long) Float.floatToRawIntBits(crossValue) << 32) | (Float.floatToRawIntBits(axisValue) & 4294967295L);
        }
        // Unspecified offset (both halves NaN)
        return 9205357640488583168L;
    }

    /**
     * Horizontal reads the high 32 bits; any other orientation reads the low 32.
     */
    public final float getAxisValue(long value) {
        return Float.intBitsToFloat((int) (this.orientation == Orientation.Horizontal ? value >> 32 : value & 4294967295L));
    }
}
