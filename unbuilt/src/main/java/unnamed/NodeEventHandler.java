/*
 * Callback receiving an ObserverEvent together with the ObserverKind it came from.
 */
package unnamed;

public interface NodeEventHandler extends ObserverTarget {
    void handle(ObserverEvent event, ObserverKind source);
}
