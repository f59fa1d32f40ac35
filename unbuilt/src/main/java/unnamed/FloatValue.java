/*
 * Mutable serializable holder for one float, whose toString prints just the number.
 */
package unnamed;

import java.io.Serializable;

public final class FloatValue implements Serializable {
    public float value;

    // Represents a floating-point numeric value.
    @Override
    public final String toString() {
        return String.valueOf(this.value);
    }
}
