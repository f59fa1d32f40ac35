/*
 * A DelegatingNode subclass that adds only one mutable NodeState field.
 */
package unnamed;

public final class HostState extends DelegatingNode {
    public NodeState state;
}
