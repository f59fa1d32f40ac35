/*
 * Path command holding a single point, with value equality over its two coordinates.
 */
package unnamed;

public final class MoveTo extends PathNode {
    public final float pointX;
    public final float pointY;

    public MoveTo(float pointX, float pointY) {
        super(3);
        this.pointX = pointX;
        this.pointY = pointY;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof MoveTo)) {
            return false;
        }
        MoveTo moveTo = (MoveTo) object;
        // Float.compare treats NaN as equal to NaN and keeps 0.0 apart from -0.0, which matches
        // the floatToIntBits hashing below.
        if (Float.compare(this.pointX, moveTo.pointX) != 0) {
            return false;
        }
        return Float.compare(this.pointY, moveTo.pointY) == 0;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier combination: x's bits times 31 plus y's bits.
        return Float.floatToIntBits(pointY) + (Float.floatToIntBits(pointX) * 31);
    }

    @Override
    public final String toString() {
        return "MoveTo(x=" + pointX + ", y=" + pointY + ")";
    }
}
