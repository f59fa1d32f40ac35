/*
 * LayoutNode subclass with no members of its own, so it keeps all inherited behaviour.
 */
package unnamed;

public final class EmptyLayoutNode extends LayoutNode {
}
