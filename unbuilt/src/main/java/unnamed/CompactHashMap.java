/*
 * Adds the java.util.Map view methods and bulk operations on top of ArrayMapBase, whose hashes and
 * array fields store the entries. The three views are created on first request and cached, so
 * repeated calls return the same object backed by this map. putAll grows storage once up front and
 * then sends each entry through put.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class CompactHashMap extends ArrayMapBase implements Map {
    /**
     * Cached views stay null until the matching accessor first runs, and nothing here resets them.
     */
    public ArrayMapEntrySet entrySetView;
    public ArrayMapKeySet keySetView;
    public ArrayMapValues valuesView;

    public CompactHashMap(int capacity) {
        super(capacity);
    }

    @Override
    public final Set entrySet() {
        ArrayMapEntrySet view = this.entrySetView;
        if (view != null) {
            return view;
        }
        ArrayMapEntrySet created = new ArrayMapEntrySet(this);
        this.entrySetView = created;
        return created;
    }

    /**
     * Returns true for an empty collection and stops at the first key that containsKey rejects.
     */
    public final boolean containsAllKeys(Collection collection) {
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            if (!super.containsKey(it.next())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Detects a change by comparing size before and after, so absent keys and duplicates in the
     * collection have no effect on the result.
     */
    public final boolean removeAllKeys(Collection collection) {
        int oldSize = this.size;
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            super.remove(it.next());
        }
        return oldSize != this.size;
    }

    @Override
    public final Set keySet() {
        ArrayMapKeySet view = this.keySetView;
        if (view != null) {
            return view;
        }
        ArrayMapKeySet created = new ArrayMapKeySet(this);
        this.keySetView = created;
        return created;
    }

    @Override
    public final void putAll(Map map) {
        int oldSize = this.size;
        // Sizes for the case where every incoming key is new: one hash slot per entry and two
        // array slots (key and value) per entry. For example, 3 existing entries plus 5 incoming
        // gives 8 hashes and 16 array slots; duplicate keys only leave spare room.
        int required = map.size() + oldSize;
        int expectedSize = this.size;
        int[] hashes = this.hashes;
        if (hashes.length < required) {
            this.hashes = Arrays.copyOf(hashes, required);
            this.array = Arrays.copyOf(this.array, required * 2);
        }
        // Size is checked again after the copy. A change since expectedSize was read means another
        // writer modified the map during the resize.
        if (this.size != expectedSize) {
            throw new ConcurrentModificationException();
        }
        // Each entry goes through put, so overwrites of existing keys follow the base rules; the
        // resize above only avoids repeated growth.
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public final Collection values() {
        ArrayMapValues view = this.valuesView;
        if (view != null) {
            return view;
        }
        ArrayMapValues created = new ArrayMapValues(this);
        this.valuesView = created;
        return created;
    }
}
