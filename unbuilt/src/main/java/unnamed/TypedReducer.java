package unnamed;

import android.os.Trace;

/**
 * Two-argument function whose kind selects one of nine unrelated behaviors: passing booleans on,
 * checking for nulls, coalescing, comparing weights, matching an axis, and folding Marker tokens
 * in three ways. The default branch sends a value to a sink. Each case casts its arguments to the
 * types it expects, so the kind given at construction must match the argument types.
 */
public final class TypedReducer implements SuspendFunction2 {
    public final byte kind;

    public TypedReducer(byte b) {
        this.kind = b;
    }

    @Override // unnamed.SuspendFunction2
    public final Object invoke(Object obj, Object obj2) {
        boolean z = false;
        Integer num = null;
        switch (this.kind) {
            case 0:
                // Kind 0 returns the first Boolean; the second must be non-null but is otherwise
                // ignored.
                Boolean bool = (Boolean) obj;
                ((Boolean) obj2).getClass();
                return bool;
            case 1:
                // Kind 1 always returns null and reports when either argument is non-null.
                if (obj != null || obj2 != null) {
                    Clock.reportUnexpected();
                }
                return null;
            case 2:
                // Kind 2 returns the first argument unless it is null.
                if (obj == null) {
                    return obj2;
                }
                return obj;
            case 3:
                SemanticsNode semanticsNode = (SemanticsNode) obj;
                SemanticsNode semanticsNode2 = (SemanticsNode) obj2;
                // A missing LayoutWeight counts as 0, so comparing a node without a weight to one
                // with 2.0 gives -1.
                AccessibilityKey accessibilityKey = SemanticsProperties.LayoutWeight;
                Object obj3 = 0.0F;
                Object obj4 = semanticsNode.config.props.get(accessibilityKey);
                float floatValue = ((Number) (obj4 == null ? obj3 : obj4)).floatValue();
                Object obj5 = semanticsNode2.config.props.get(accessibilityKey);
                return Float.compare(floatValue, ((Number) (obj5 != null ? obj5 : obj3)).floatValue());
            case 4:
                DragInfo dragInfo = (DragInfo) obj;
                DragBounds dragBounds = (DragBounds) obj2;
                float f = dragBounds.start.get();
                if (((Orientation) dragBounds.orientation.getValue()) == Orientation.Vertical) {
                    z = true;
                }
                return Lists.matchesAxis(f, z);
            case 5:
                Token token = (Token) obj2;
                if (token instanceof Marker) {
                    if (obj instanceof Integer) {
                        num = (Integer) obj;
                    }
                    // Counts Marker tokens: a missing or non-Integer accumulator starts at 1 and
                    // becomes 2, 2 becomes 3, while 0 returns the token itself; any other token
                    // leaves the accumulator unchanged.
                    int intValue = num != null ? num.intValue() : 1;
                    return intValue == 0 ? token : Integer.valueOf(intValue + 1);
                }
                return obj;
            case 6:
                Marker marker = (Marker) obj;
                Token token2 = (Token) obj2;
                // Keeps the first Marker seen: an existing one wins, otherwise the token is used
                // if it is a Marker.
                return marker != null ? marker : (token2 instanceof Marker ? (Marker) token2 : null);
            case 7:
                SlotBuffer slotBuffer = (SlotBuffer) obj;
                Token token3 = (Token) obj2;
                // Appends each Marker at index count, with Unit in the parallel values slot; the
                // arrays must have room for one more entry.
                if (token3 instanceof Marker) {
                    Marker marker2 = (Marker) token3;
                    ExecutionContext context = slotBuffer.context;
                    Trace.beginSection(null);
                    Object[] values = slotBuffer.values;
                    int count = slotBuffer.count;
                    values[count] = Unit.INSTANCE;
                    Marker[] markers = slotBuffer.markers;
                    slotBuffer.count = count + 1;
                    markers[count] = marker2;
                }
                return slotBuffer;
            default:
                // Default kind sends the first argument to the shared empty sink; the second must
                // be Unit.
                Sink sink = InterfaceIndexes.EMPTY;
                Unit unit = (Unit) obj2;
                sink.send(obj);
                return Unit.INSTANCE;
        }
    }
}
