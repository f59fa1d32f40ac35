/*
 * Immutable bias value that align turns into a pixel offset; equality and hashing follow
 * Float.compare and Float.hashCode on the bias.
 */
package unnamed;

public final class VerticalBias {
    public final float bias;

    // Vertical alignment with a given bias.
    public VerticalBias(float b) {
        this.bias = b;
    }

    /**
     * Maps bias -1, 0 and 1 to none, half and all of the size difference. Container 100 and
     * requested 40 give round(-30 * 1) = -30 at bias 0 and -60 at bias 1, so a smaller item yields
     * a negative offset.
     */
    public final int align(int containerSize, int requestedSize) {
        return Math.round(((requestedSize - containerSize) / 2.0f) * (bias + 1.0f));
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VerticalBias)) {
            return false;
        }
        // Float.compare treats NaN as equal to itself and separates 0.0 from -0.0, which matches
        // hashCode.
        return Float.compare(bias, ((VerticalBias) other).bias) == 0;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(bias);
    }

    @Override
    public final String toString() {
        return "Vertical(bias=" + bias + ')';
    }
}
