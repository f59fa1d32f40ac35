/*
 * Set helpers that return insertion-ordered sets. plus keeps the original set's elements first and
 * then adds the iterable's new ones. setOf picks its return type from how many elements it is
 * given. In both, duplicates collapse and the first occurrence keeps its position.
 */
package unnamed;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class SetOpsKt extends VpnHelpers {
    public static LinkedHashSet plus(Set set, Iterable iterable) {
        set.getClass();
        iterable.getClass();
        Integer valueOf = iterable instanceof Collection ? Integer.valueOf(((Collection) iterable).size()) : null;
        // Sizing guess: a 3-element set plus a 2-element list sizes for 5, while a non-collection
        // iterable sizes for twice the set, here 6.
        int size = valueOf != null ? set.size() + valueOf.intValue() : set.size() * 2;
        LinkedHashSet linkedHashSet = new LinkedHashSet(MapUtils.mapCapacity(size));
        linkedHashSet.addAll((Collection) set);
        CollectionOps.addAll(iterable, linkedHashSet);
        return linkedHashSet;
    }

    public static Set setOf(Object... elements) {
        int length = elements.length;
        // No elements returns the shared empty set, and one element returns a singleton set; only
        // two or more build a LinkedHashSet.
        if (length == 0) {
            return EmptySet2.INSTANCE;
        }
        if (length != 1) {
            LinkedHashSet linkedHashSet = new LinkedHashSet(MapUtils.mapCapacity(elements.length));
            int length2 = elements.length;
            for (int i = 0; i < length2; i++) {
                linkedHashSet.add(elements[i]);
            }
            return linkedHashSet;
        }
        return VpnHelpers.singletonSet(elements[0]);
    }
}
