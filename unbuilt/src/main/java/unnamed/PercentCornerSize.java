/*
 * Corner size given as a percentage of the smaller dimension of the size, compared and hashed by
 * that percentage.
 */
package unnamed;

public final class PercentCornerSize implements CornerSize {
    public final float percent;

    public PercentCornerSize(float percent) {
        this.percent = percent;
        // Values outside [0, 100] go to Preconditions2.checkArgument after the field is already
        // set.
        if (percent < 0.0f || percent > 100.0f) {
            Preconditions2.checkArgument("The percent should be in the range of [0, 100]");
        }
    }

    @Override
    public final float calculateCornerSize(long size, Density density) {
        float minDimension = FloatMath.minDimension(size);
        float f = this.percent;
        // For example, 25 percent of a 200 by 80 size gives 0.25 * 80 = 20.
        return (f / 100.0f) * minDimension;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PercentCornerSize)) {
            return false;
        }
        Float valueOf = Float.valueOf(this.percent);
        Float valueOf2 = Float.valueOf(((PercentCornerSize) obj).percent);
        // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
        // matches Float.hashCode.
        return Float.compare(valueOf.floatValue(), valueOf2.floatValue()) == 0;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(this.percent);
    }

    @Override
    public final String toString() {
        return "CornerSize(size = " + this.percent + "%)";
    }
}
