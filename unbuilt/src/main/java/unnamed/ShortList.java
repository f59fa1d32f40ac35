/*
 * Grows a short array on demand and builds a trimmed copy of its first position entries.
 */
package unnamed;

import java.util.Arrays;

public final class ShortList extends ArrayBuilder {

    public short[] buffer;
    public int position;

    @Override // unnamed.ArrayBuilder
    public final Object build() {
        return Arrays.copyOf(this.buffer, this.position);
    }

    @Override // unnamed.ArrayBuilder
    public final void ensureCapacity(int capacity) {
        short[] current = this.buffer;
        if (current.length < capacity) {
            // Grows to the larger of the requested capacity and double the current length: with
            // length 8, a request for 10 gives 16 and a request for 20 gives 20.
            int length = current.length * 2;
            if (capacity < length) {
                capacity = length;
            }
            short[] copyOf = Arrays.copyOf(current, capacity);
            this.buffer = copyOf;
        }
    }

    @Override // unnamed.ArrayBuilder
    public final int getPosition() {
        return this.position;
    }
}
