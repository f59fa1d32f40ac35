/*
 * An empty final subclass of BaseState that adds no state or behaviour.
 */
package unnamed;

public final class PlaceholderState extends BaseState {
}
