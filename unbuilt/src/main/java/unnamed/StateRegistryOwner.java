/*
 * Interface for ObserverEvent types that also expose a SavedStateRegistry through a single getter.
 */
package unnamed;

public interface StateRegistryOwner extends ObserverEvent {
    SavedStateRegistry getSavedStateRegistry();
}
