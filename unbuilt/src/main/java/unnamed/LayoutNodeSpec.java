/*
 * Spec that creates a LayoutEngine holding a continuation. On update, it writes its continuation
 * into an existing engine and refreshes that engine.
 */
package unnamed;

final class LayoutNodeSpec extends SnapshotSpec {
    public final Continuation2 continuation;

    public LayoutNodeSpec(Continuation2 continuation) {
        super();
        this.continuation = continuation;
    }

    @Override
    public LayoutNode2 create() {
        return new LayoutEngine(new LayoutOptions(), this.continuation);
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            // Equality is by identity of the continuation, which stays consistent with hashCode
            // delegating to that same object.
            return other instanceof LayoutNodeSpec && this.continuation == ((LayoutNodeSpec) other).continuation;
        }
    }

    @Override
    public void update(LayoutNode2 node) {
        // The cast assumes the node came from create(). Any other LayoutNode2 throws
        // ClassCastException.
        LayoutEngine layoutEngine = (LayoutEngine) node;
        layoutEngine.continuation = this.continuation;
        layoutEngine.refresh();
    }

    public int hashCode() {
        return this.continuation.hashCode();
    }
}
