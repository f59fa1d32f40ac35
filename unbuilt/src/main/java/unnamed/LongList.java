/*
 * Growable long array builder: ensureCapacity enlarges buffer, position counts the filled entries,
 * and build returns a copy trimmed to position.
 */
package unnamed;

import java.util.Arrays;

public final class LongList extends ArrayBuilderBase {
    public long[] buffer;
    public int position;

    @Override
    public final int position() {
        return this.position;
    }

    @Override
    public final void ensureCapacity(int minCapacity) {
        long[] array = this.buffer;
        if (array.length < minCapacity) {
            int doubledCapacity = array.length * 2;
            this.buffer = Arrays.copyOf(array, minCapacity < doubledCapacity ? doubledCapacity : minCapacity);
        }
    }

    @Override
    public final Object build() {
        return Arrays.copyOf(this.buffer, this.position);
    }
}
