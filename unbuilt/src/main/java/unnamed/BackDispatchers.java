/*
 * Pairs two back-handling dispatchers, and construction fails when neither of them is given.
 */
package unnamed;

public final class BackDispatchers {
    public final EventDispatcher navigationDispatcher;
    public final OnBackPressedDispatcher onBackPressedDispatcher;

    public BackDispatchers(EventDispatcher navigationDispatcher, OnBackPressedDispatcher onBackPressedDispatcher) {
        this.navigationDispatcher = navigationDispatcher;
        this.onBackPressedDispatcher = onBackPressedDispatcher;
        // The ternary yields whichever field is set, so the check fails only when both are null.
        // If reportError returns, throw null raises a NullPointerException, so construction never
        // completes.
        if ((navigationDispatcher == null ? onBackPressedDispatcher : navigationDispatcher) == null) {
            ErrorReporter.reportError("At least one dispatcher (NavigationEventDispatcher or OnBackPressedDispatcher) must be non-null.");
            throw null;
        }
    }
}
