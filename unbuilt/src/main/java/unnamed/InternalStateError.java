/*
 * Error subclass that carries only a message string and adds no behaviour.
 */
package unnamed;

public final class InternalStateError extends Error {
    public InternalStateError(String str) {
        super(str);
    }
}
