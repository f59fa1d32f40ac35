/*
 * Read-only iterator over the groups of a GroupTable between two indices. It advances by each
 * group's stored size, so groups nested inside are skipped.
 */
package unnamed;

import java.util.Iterator;

public final class RecordIterator implements Iterator, ReadOnlyMarker {
    public final GroupTable table;
    public final int size;
    public int index;
    public final int expectedModCount;

    public RecordIterator(GroupTable table, int start, int end) {
        this.table = table;
        // size holds the exclusive end index, not a count; hasNext compares index against it.
        this.size = end;
        this.index = start;
        // The table version is captured here, and next throws if it has changed since. Creating
        // the iterator also fails while the table is being written.
        this.expectedModCount = table.version;
        if (table.writing) {
            TableErrors.throwConcurrentModification();
        }
    }

    @Override
    public final boolean hasNext() {
        return this.index < this.size;
    }

    @Override
    public final Object next() {
        int version = this.table.version;
        int expected = this.expectedModCount;
        if (version != expected) {
            TableErrors.throwConcurrentModification();
        }
        int current = this.index;
        // Skip over the whole group, whose size is stored in the group's fourth slot
        this.index = this.table.groups[(current * 5) + 3] + current;
        return new GroupEntry(this.table, current, expected);
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
