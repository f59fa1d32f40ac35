/*
 * Exception whose message depends on b: 1 picks the coroutine-scope wording, and any other value
 * picks the rememberCoroutineScope wording.
 */
package unnamed;

public final class ScopeLeftCompositionException extends CompositionException {
    public ScopeLeftCompositionException(byte b) {
        super(b == 1 ? "The coroutine scope left the composition" : "rememberCoroutineScope left the composition", (byte) 1);
    }
}
