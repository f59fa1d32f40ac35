/*
 * Stores the focus state and runs onFocusChanged only when setValue receives a different value;
 * that callback must be non-null by then.
 */
package unnamed;

public final class StateHolder extends LayoutNode2 implements FocusEventReceiver {
    public Continuation2 onFocusChanged;
    public FocusState focusState;

    @Override
    public final void setValue(FocusState value) {
        if (!Equality.areEqual(this.focusState, value)) {
            this.focusState = value;
            this.onFocusChanged.run(value);
        }
    }
}
