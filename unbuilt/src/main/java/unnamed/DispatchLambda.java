/*
 * One callback class whose invoke picks one of three behaviours from the kind byte, and every
 * branch returns Unit. Kind 0 prunes stale entries from a scope holder's watch set and unregisters
 * them from a Receiver. Kind 1 places a child offset along one axis by a clamped scroll value. Any
 * other kind places a child vertically so the scroller keeps the text cursor in view. The
 * DragParams constructor always sets kind 2. The four-argument constructor lets the caller choose
 * the kind, and the caller must pass first and second objects of the types that kind casts to.
 */
package unnamed;

public final class DispatchLambda implements Continuation2 {

    /**
     * Selects the branch in invoke: 0 and 1 have their own cases, and every other value, including
     * 2, falls to the default case.
     */
    public final byte kind;

    public final Object first;

    /**
     * Kind 0 compares it with the holder's current token and with each entry's stored value. Kind
     * 1 uses it as the upper limit of the scroll offset. The default case passes it to
     * scroller.update.
     */
    public final int intArg;

    public final Object second;

    public DispatchLambda(DragParams first, DrawContext second, int intArg) {
        this.kind = 2;
        this.first = first;
        this.second = second;
        this.intArg = intArg;
    }

    @Override
    public final Object invoke(Object obj) {
        byte kind = this.kind;
        Unit unit = Unit.INSTANCE;
        int intArg = this.intArg;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 0: {
                ScopeHolder scopeHolder = (ScopeHolder) first;
                WatchSet instances = (WatchSet) second;
                Message message = (Message) obj;
                // Pruning happens only when the holder is still on this token, still tracks an
                // equal set and the message is a Receiver. Otherwise the call does nothing.
                if (scopeHolder.currentToken == intArg && Equality.areEqual(instances, scopeHolder.trackedInstances)
                        && message instanceof Receiver) {
                    // Walk the occupied slots of the open-addressing table, eight per metadata word
                    long[] metadata = instances.metadata;
                    int lastGroup = metadata.length - 2;
                    // A metadata array shorter than two words skips the walk entirely.
                    if (lastGroup >= 0) {
                        int group = 0;
                        while (true) {
                            long word = metadata[group];
                            // Groups that pass this mask test are scanned byte by byte. Groups
                            // that fail it are skipped whole.
                            if ((~word << 7 & word & 0x8080808080808080L) != -9187201950435737472L) {
                                // Every group before lastGroup is scanned as 8 slots, and the last
                                // group as 7. For example, with lastGroup 2: group 0 gives ~(-2)
                                // >>> 31 = 0, so 8 slots; group 2 gives ~0 >>> 31 = 1, so 7 slots.
                                int slots = 8 - (~(group - lastGroup) >>> 31);
                                for (int slot = 0; slot < slots; slot++) {
                                    // Only a low byte below 128 marks an occupied slot. The shift
                                    // at the end of each slot brings the next byte down.
                                    if ((0xffL & word) < 128L) {
                                        // The table index is group * 8 + slot; for example, group
                                        // 2, slot 3 is index 19.
                                        int index = (group << 3) + slot;
                                        Object instance = instances.keys[index];
                                        int stale;
                                        // An entry is stale when the token recorded for it differs
                                        // from the current token in intArg.
                                        if (instances.values[index] != intArg) {
                                            stale = 1;
                                        } else {
                                            stale = 0;
                                        }
                                        if (stale != 0) {
                                            Receiver receiver = (Receiver) message;
                                            WatchSlotMap observations = receiver.observations;
                                            GeometryUtils.removeIfEquals(observations, instance, scopeHolder);
                                            if (instance instanceof Watcher) {
                                                Watcher watcher = (Watcher) instance;
                                                // A watcher's derived states are cleared only once
                                                // the receiver holds no observation for it.
                                                if (!observations.contains(watcher)) {
                                                    GeometryUtils.removeAllValues(receiver.derivedStates, watcher);
                                                }
                                                WatchSlotMap dependencies = scopeHolder.trackedDependencies;
                                                if (dependencies != null) {
                                                    dependencies.remove(instance);
                                                }
                                            }
                                        }
                                        if (stale != 0) {
                                            // The entry is removed only after the receiver
                                            // bookkeeping, which still needs the key at this
                                            // index.
                                            instances.removeValueAt(index);
                                        }
                                    }
                                    word >>= 8;
                                }
                                // Only the last group has fewer than eight slots, so the walk ends
                                // after it.
                                if (slots != 8) {
                                    return unit;
                                }
                            }
                            if (group == lastGroup) {
                                return unit;
                            }
                            group++;
                        }
                    }
                }
                return unit;
            }
            case 1: {
                Tracker tracker = (Tracker) first;
                DrawContext placeable = (DrawContext) second;
                TextDrawer drawer = (TextDrawer) obj;
                int scrollValue = tracker.scrollState.value.getIntValue();
                // The scroll value is clamped to 0..intArg and negated. For example, 150 with
                // intArg 100 gives offset -100, and -5 gives 0.
                if (scrollValue < 0) {
                    scrollValue = 0;
                }
                int offset = -(scrollValue <= intArg ? scrollValue : intArg);
                boolean reversed = tracker.reversed;
                // When not reversed the offset moves the child along x; when reversed, along y.
                int x = reversed ? 0 : offset;
                int y = !reversed ? 0 : offset;
                // The flag is set only for the placement call and then reset.
                drawer.frameOfReference = true;
                TextDrawer.placeRelative(drawer, placeable, x, y);
                drawer.frameOfReference = false;
                return unit;
            }
            default: {
                DragParams params = (DragParams) first;
                DrawContext placeable = (DrawContext) second;
                TextDrawer drawer = (TextDrawer) obj;
                int cursor = params.cursor;
                TextScroller scroller = params.scroller;
                TextTransform transform = params.transform;
                // The provider may return null, and the cursor rectangle is then computed without
                // a layout result.
                LayoutResultHolder layoutResult = (LayoutResultHolder) params.layoutProvider.invoke();
                Rect2 cursorRect = CursorUtils.getCursorRect(drawer, cursor, transform,
                        layoutResult != null ? layoutResult.value : null, false, placeable.width);
                // The scroller is updated for the cursor rectangle, intArg and the child's height.
                // The child is then placed at the rounded negated offset, so an offset of 12.6
                // gives y = -13.
                scroller.update(ScrollOrientation.Vertical, cursorRect, intArg, placeable.height);
                TextDrawer.place(drawer, placeable, 0, Math.round(-scroller.offset.getFloatValue()));
                return unit;
            }
        }
    }

    /**
     * The argument order differs from the DragParams constructor, and this constructor does not
     * check that first and second match the chosen kind.
     */
    public DispatchLambda(byte kind, int intArg, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.intArg = intArg;
        this.second = second;
    }
}
