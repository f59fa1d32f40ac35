/*
 * Helpers that throw the named exception with the given message on every call; none of them
 * returns normally.
 */
package unnamed;

public abstract class Preconditions2 {
    /**
     * No condition is passed in, so callers test it themselves and call only on failure. The
     * Void-returning variants can stand where an expression is required.
     */
    public static final void checkArgument(String str) {
        throw new IllegalArgumentException(str);
    }

    public static final Void argumentError(String str) {
        throw new IllegalArgumentException(str);
    }

    public static final void checkState(String str) {
        throw new IllegalStateException(str);
    }

    public static final Void stateError(String str) {
        throw new IllegalStateException(str);
    }

    public static final void indexOutOfBounds(String str) {
        throw new IndexOutOfBoundsException(str);
    }
}
