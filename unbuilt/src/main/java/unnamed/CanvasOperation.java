/*
 * Runs one of five drawing or callback actions on the object passed to apply, chosen by kind and
 * fed the same long argument. Kind 0 adds an outline drawing to a LayoutOptions box. Kind 1 runs a
 * stored callback and hands its result to a sink. Kind 2 publishes cursor handle info. Kind 3 and
 * every other kind draw onto a LayoutScope. The input is cast to the type each branch expects, so
 * a mismatched kind and input throws ClassCastException.
 */
package unnamed;

import android.graphics.Path;

public final class CanvasOperation implements Continuation2 {
    /**
     * Values 0 to 3 have their own branch, and any other value falls to the default track drawing.
     */
    public final byte kind;

    /**
     * Its use depends on kind: it is given to ColorDrawCallback, boxed and passed to the callback,
     * used as the handle position, or passed to drawPath and drawTrack.
     */
    public final long argument;

    public CanvasOperation(final long argument, final byte kind) {
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public final Object apply(Object declaredBinaryTreeMutableIterator) {
        final byte kind = this.kind;
        final UnitValue unitValue = UnitValue.INSTANCE;
        final long argument = this.argument;
        switch (kind) {
            case 0: {
                final var box = (LayoutOptions) declaredBinaryTreeMutableIterator;
                // Takes the high 32 bits of the packed size as a float and halves it, so a high
                // half of 100f gives f = 50.
                final var f = Float.intBitsToFloat((int) (box.drawParams.getSize() >> 32)) / 2.0f;
                final var left = ShapeOutlines.create(box, f);
                final var fill = new ColorDrawCallback(5, argument);
                final var drawBlock = new OutlineDrawBlock(f, left, fill);
                return box.withDrawing(drawBlock);
            }
            case 1: {
                final var holder = (CallbackHolder) declaredBinaryTreeMutableIterator;
                final var callback = holder.callback;
                // Without both a callback and a sink nothing runs, and unit is still returned.
                if (callback != null) {
                    final var sink = holder.sink;
                    if (sink != null) {
                        try {
                            // Any Throwable is turned into a Failure, so the sink is resumed
                            // either way instead of the error propagating.
                            declaredBinaryTreeMutableIterator = callback.apply((Object) argument);
                        } catch (Throwable th) {
                            declaredBinaryTreeMutableIterator = new Failure(th);
                        }
                        sink.resume(declaredBinaryTreeMutableIterator);
                    }
                }
                return unitValue;
            }
            case 2: {
                // Publishes the cursor handle at the given position for semantics
                final var receiver = (SemanticsReceiver) declaredBinaryTreeMutableIterator;
                final var key = HandleKeys.HANDLE_INFO;
                final var anchor = HandleAnchor.Middle;
                final var handle = HandleType.Cursor;
                final long position = this.argument;
                receiver.set(key, new HandleInfo(handle, position, anchor, true));
                return unitValue;
            }
            case 3: {
                // Closed polygon scaled to the drawing area
                final var scope = (LayoutScope) declaredBinaryTreeMutableIterator;
                // Width comes from the high 32 bits of the packed size and height from the low 32
                // bits.
                final float width = Float.intBitsToFloat((int) (scope.getSize() >> 32));
                final float height = Float.intBitsToFloat((int) (scope.getSize() & 0xFFFFFFFFL));
                final var outline = PathFactory.create();
                final Path path = outline.path;
                // Points are fractions of the area, so width 100 and height 200 start the path at
                // (55, 4).
                path.moveTo(0.55f * width, 0.02f * height);
                final float upperY = 0.54f * height;
                outline.lineTo(0.16f * width, upperY);
                outline.lineTo(0.46f * width, upperY);
                outline.lineTo(0.36f * width, 0.98f * height);
                final float lowerY = height * 0.4f;
                outline.lineTo(0.86f * width, lowerY);
                outline.lineTo(width * 0.52f, lowerY);
                path.close();
                scope.drawPath(outline, argument, SolidFill.INSTANCE);
                return unitValue;
            }
            default: {
                final var scope = (LayoutScope) declaredBinaryTreeMutableIterator;
                // The track thickness is 4 dp in pixels, capped at the height in the low 32 bits.
                final var min = Math.min(scope.toPx(4.0f), Float.intBitsToFloat((int) (scope.getSize() & 0xFFFFFFFFL)));
                float inset = scope.toPx(6.0f);
                // Taking density 1, a height of 20 gives spare 8, so inset stays 6, while a height
                // of 10 gives spare 3 and inset becomes 3.
                final var spare = (Float.intBitsToFloat((int) (0xFFFFFFFFL & scope.getSize())) - min) / 2.0f;
                if (!(spare > inset)) {
                    inset = spare;
                }
                if (scope.getLayoutDirection() == LayoutDir.Rtl) {
                    // Mirror horizontally around the center for right-to-left layouts
                    final var center = scope.getCenter();
                    final var context = scope.getDrawContext();
                    final var previousSize = context.getSize();
                    // The canvas is saved before mirroring, and the finally block restores it and
                    // the size, so the flip cannot outlast drawTrack even if it throws.
                    context.getCanvas().save();
                    try {
                        ((CanvasTransform) context.transform).scale(-1.0f, 1.0f, center);
                        FocusTraversal.drawTrack(scope, argument, min, inset);
                    } finally {
                        context.getCanvas().restore();
                        context.setSize(previousSize);
                    }
                } else {
                    FocusTraversal.drawTrack(scope, argument, min, inset);
                }
                return unitValue;
            }
        }
    }

}
