/*
 * Nine distinct static instances, all built with the same byte 23 passed to the FocusTraversal
 * constructor. They are separate objects created in declaration order during class initialisation.
 */
package unnamed;

public final class ShapeTokens extends FocusTraversal {

    public static final ShapeTokens FIRST;

    public static final ShapeTokens SECOND;

    public static final ShapeTokens THIRD;

    public static final ShapeTokens FOURTH;

    public static final ShapeTokens FIFTH;

    public static final ShapeTokens SIXTH;

    public static final ShapeTokens SEVENTH;

    public static final ShapeTokens EIGHTH;

    public static final ShapeTokens NINTH;

    static {
        byte b = 23;
        FIRST = new ShapeTokens(b);
        SECOND = new ShapeTokens(b);
        THIRD = new ShapeTokens(b);
        FOURTH = new ShapeTokens(b);
        FIFTH = new ShapeTokens(b);
        SIXTH = new ShapeTokens(b);
        SEVENTH = new ShapeTokens(b);
        EIGHTH = new ShapeTokens(b);
        NINTH = new ShapeTokens(b);
    }

    public ShapeTokens(byte b) {
        super(b);
    }
}
