/*
 * Combines java.util.List with CollectionMarker and declares no methods of its own.
 */
package unnamed;

import java.util.List;

public interface ObservableList extends List, CollectionMarker {
}
