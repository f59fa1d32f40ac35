/*
 * Continuation for a suspending call to GestureDetection.awaitPointer. Its fields store the resume
 * result and the label between calls.
 */
package unnamed;

public final class PointerContinuation extends ContinuationImpl2 {
    public SuspendFunction2 block;
    public OffsetHolder offset;
    public ValueHolder holder;
    public PointerEvent event;
    public OrientedOffset scale;
    public float delta;
    public Object result;
    public int label;

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit of label before re-entering awaitPointer with this object marks the
        // call as a resumption rather than a fresh start.
        this.label |= Integer.MIN_VALUE;
        return GestureDetection.awaitPointer(null, 0L, null, this);
    }

    public PointerContinuation(CallerContinuation continuation) {
        super(continuation);
    }
}
