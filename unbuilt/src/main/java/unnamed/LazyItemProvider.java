/*
 * Serves the items of a lazy list from an IntervalList of content intervals. A global index is
 * mapped to its interval, and the interval's content or placeholder function is called with the
 * index relative to that interval's start. getItemOrPlaceholder checks ItemCache's window before
 * falling back to the placeholder function. placeItem composes a single item. Equality and hashing
 * look only at the intervals.
 */
package unnamed;

public final class LazyItemProvider {
    public final DragState lazyState;
    public final IntervalList intervals;
    public final KeyIndexMap keyIndexMap;
    public final ItemCache itemCache;

    public LazyItemProvider(DragState dragState, IntervalList intervalList, KeyIndexMap keyIndexMap, ItemCache itemCache) {
        this.lazyState = dragState;
        this.intervals = intervalList;
        this.keyIndexMap = keyIndexMap;
        this.itemCache = itemCache;
    }

    public final void placeItem(int i, Object obj, ComposerScope composerScope, int i2) {
        Composer composer = (Composer) composerScope;
        composer.startGroup(-462424778);
        // Builds the change mask: index changes set 4 (else 2), obj changes set 32 (else 16), and
        // a changed provider sets 256 (else 128), all OR-ed with the caller's mask i2.
        int i3 = (composer.changed(i) ? 4 : 2) | i2 | (composer.changedValue(obj) ? 32 : 16) | (composer.changedInstance(this) ? 256 : 128);
        // Skips only when index, obj and this all report unchanged (2|16|128 = 146 under 0x93) and
        // i2 adds no low bit.
        if (composer.shouldExecute(i3 & 1, (i3 & 0x93) != 146)) {
            // The mask is repacked to match renderWithState's argument order: obj's bits move down
            // three places into the first slot, and the index's bits move up three into the
            // second.
            ImageUtils.renderWithState(obj, i, this.lazyState.keyProvider, Lists.composableLambda(-824725566, new ItemContentLambda(this, i, (byte) 2), composer), composer, i3 >> 3 & 0xe | 0xc00 | i3 << 3 & 0x70);
        } else {
            composer.skipToGroupEnd();
        }
        RecomposeScope endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            // The restart block reruns placeItem with the same index, item and mask.
            endRestartGroup.block = new UpdateBlock(this, i, obj, i2);
        }
    }

    public final Object getItemContent(int i) {
        IntervalList intervalList = this.intervals;
        intervalList.getClass();
        StartOffsetType x = intervalList.list.get(i);
        // The content function gets the local index: with an interval starting at 10, index 13
        // passes 3.
        return ((Function1) x.value.content).invoke(Integer.valueOf(i - x.startIndex));
    }

    public final int getItemCount() {
        IntervalList intervalList = this.intervals;
        intervalList.getClass();
        return intervalList.list.size;
    }

    public final Object getItemOrPlaceholder(int i) {
        ItemCache itemCache = this.itemCache;
        Object[] objArr = (Object[]) itemCache.items;
        // The cache covers a window starting at offset, so an index before it or past its end
        // counts as not cached.
        int i2 = i - itemCache.offset;
        Object cached;
        if (i2 >= 0 && i2 < objArr.length) {
            cached = objArr[i2];
        } else {
            cached = null;
        }
        if (cached != null) {
            return cached;
        }
        IntervalList intervalList = this.intervals;
        intervalList.getClass();
        StartOffsetType x = intervalList.list.get(i);
        int i4 = i - x.startIndex;
        Function1 function1 = (Function1) x.value.placeholder;
        if (function1 != null) {
            Object invoke = function1.invoke(Integer.valueOf(i4));
            // A placeholder function returning null, or a missing function, gives a Placeholder
            // wrapping the global index.
            return invoke == null ? new Placeholder(i) : invoke;
        }
        return new Placeholder(i);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof LazyItemProvider) {
            IntervalList intervalList2 = ((LazyItemProvider) obj).intervals;
            // Two providers compare equal when their interval lists are equal, whatever their
            // state or caches.
            return Equality.equal(this.intervals, intervalList2);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.intervals.hashCode();
    }
}
