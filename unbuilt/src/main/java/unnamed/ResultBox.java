/*
 * Holds the outcome of an operation: either a plain success value or a Failure wrapper. Equality,
 * hash code and text form all follow the wrapped value, and the static exceptionOrNull reads the
 * throwable out of a raw value.
 */
package unnamed;

import java.io.Serializable;

public final class ResultBox implements Serializable {

    public final Object value;

    public ResultBox(Object value) {
        this.value = value;
    }

    /**
     * Returns the Failure's throwable, or null for any other value, including null.
     */
    public static final Throwable exceptionOrNull(Object value) {
        if (value instanceof Failure) {
            return ((Failure) value).value;
        }
        return null;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof ResultBox) || !Equality.areEqual(this.value, ((ResultBox) obj).value)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Object obj = this.value;
        // A null value hashes to 0.
        if (obj == null) {
            return 0;
        }
        return obj.hashCode();
    }

    @Override
    public final String toString() {
        Object obj = this.value;
        // Failures print through their own toString, and any other value prints as Success(value).
        if (obj instanceof Failure) {
            return ((Failure) obj).toString();
        }
        return "Success(" + obj + ')';
    }
}
