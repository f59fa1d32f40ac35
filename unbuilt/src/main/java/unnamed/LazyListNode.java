/*
 * Layout node for a lazy list. measure lays the child out at its own measured size.
 * canScrollBeyondBounds decides whether more items exist in a requested direction code, given the
 * list's orientation and, for codes 3 and 4, the layout direction. isForward maps each code to
 * forward or backward, and canScrollBeyondBounds uses that to compare the visible range with the
 * item count.
 */
package unnamed;

public final class LazyListNode extends ViewState implements LayoutModifier {
    public static final DefaultProvider DEFAULT_PROVIDER = new DefaultProvider();
    public MeasurePolicy measurePolicy;
    public Orientation orientation;
    public LazyState state;

    @Override // unnamed.LayoutModifier
    public final MeasureResult measure(MeasureScope measure, Measurable measurable, long j) {
        Placeable placeable = measurable.measure(j);
        int i = placeable.width;
        int i2 = placeable.height;
        // The layout is exactly the child's size, with no alignment lines.
        return measure.layout(i, i2, EmptyMap.INSTANCE, new PlacementAction(placeable, (byte) 4));
    }

    public final boolean canScrollBeyondBounds(VisibleRange interval, int i) {
        // Codes 5 and 6 never apply to a horizontal list and codes 3 and 4 never to a vertical
        // one; codes 1 and 2 apply to both, and any other code is reported and refused.
        if (i == 5 || i == 6) {
            if (this.orientation == Orientation.Horizontal) {
                return false;
            }
        } else if (i == 3 || i == 4) {
            if (this.orientation == Orientation.Vertical) {
                return false;
            }
        } else if (i != 1 && i != 2) {
            ErrorReporter.report("Lazy list does not support beyond bounds layout for the specified direction");
            return false;
        }
        // Forward needs items after the last visible one, backward items before the first: with 20
        // items and last = 19, forward gives false.
        return isForward(i) ? interval.last < this.state.layoutInfo.get().count - 1 : interval.first > 0;
    }

    /**
     * Codes 1 and 5 are backward, and codes 2 and 6 are forward; other codes are reported and
     * treated as backward.
     */
    public final boolean isForward(int i) {
        if (i == 1) {
            return false;
        }
        if (i != 2) {
            if (i == 5) {
                return false;
            }
            if (i != 6) {
                if (i == 3) {
                    // Code 3 counts as forward only when the layout direction ordinal is 1, and
                    // code 4 only when it is 0.
                    int ordinal = DnsCache.resolve(this).layoutDirection.ordinal();
                    if (ordinal == 0) {
                        return false;
                    }
                    if (ordinal == 1) {
                        return true;
                    }
                    ErrorReporter.unreachable();
                    return false;
                } else if (i != 4) {
                    ErrorReporter.report("Lazy list does not support beyond bounds layout for the specified direction");
                    return false;
                } else {
                    int ordinal2 = DnsCache.resolve(this).layoutDirection.ordinal();
                    if (ordinal2 == 0) {
                        return true;
                    }
                    if (ordinal2 == 1) {
                        return false;
                    }
                    ErrorReporter.unreachable();
                    return false;
                }
            }
        }
        return true;
    }
}
