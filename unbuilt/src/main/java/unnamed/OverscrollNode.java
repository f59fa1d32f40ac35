/*
 * Node that owns a LayoutEngine delegate and applies its spec handler to the semantics node it is
 * given. The constructor builds the engine with fresh LayoutOptions and a Handler22 that points
 * back at this node, registers it through addDelegate and keeps it in layoutNode. spec is read on
 * each drawContent call, so reassigning it changes what later calls apply.
 */
package unnamed;

public final class OverscrollNode extends rt implements DrawableNode {
    public NodeHandle handle;
    public Spec manager;
    public final LayoutEngine layoutNode;
    public Handler2 spec;
    public float stiffness;

    public OverscrollNode(float f, Spec spec, Handler2 handler2) {
        this.stiffness = f;
        this.manager = spec;
        this.spec = handler2;
        Handler22 handler22 = new Handler22(this, (byte) 11);
        LayoutEngine layoutEngine = new LayoutEngine(new LayoutOptions(), handler22);
        addDelegate(layoutEngine);
        this.layoutNode = layoutEngine;
    }

    @Override
    public final void drawContent(ah1 semanticsNode) {
        SemanticsKeys.applyHandler(semanticsNode, this.spec);
    }

    @Override
    public final boolean isInteractive() {
        return false;
    }

    @Override
    public final boolean mergesDescendants() {
        return false;
    }
}
