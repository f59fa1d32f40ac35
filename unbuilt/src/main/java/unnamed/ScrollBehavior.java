/*
 * Marker interface extending BehaviorContract without adding members of its own.
 */
package unnamed;

public interface ScrollBehavior extends BehaviorContract {
}
