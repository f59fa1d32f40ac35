/*
 * Hands each SemanticsNode passed to onNode straight to the accept method of the continuation
 * given at construction.
 */
package unnamed;

public final class ChildCompletionHandler extends LayoutNode2 implements DrawableNode {
    public final Continuation2 continuation;

    public ChildCompletionHandler(Continuation2 continuation) {
        super();
        this.continuation = continuation;
    }

    @Override // unnamed.DrawableNode
    public final void onNode(SemanticsNode semanticsNode) {
        this.continuation.accept(semanticsNode);
    }
}
