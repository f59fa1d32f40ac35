/*
 * Continuation state for a suspending call. invokeSuspend stores the resumed value, flags the
 * label, and re-enters CoroutineHelpers.resumeWith with this object.
 */
package unnamed;

public final class ResultContinuation extends ContinuationImpl2 {
    public ChannelScope scope;
    public Object result;
    public int label;

    public ResultContinuation(DragHolder dragHolder) {
        super(dragHolder);
    }

    @Override
    public final Object invokeSuspend(Object p0) {
        this.result = p0;
        // the sign bit marks the call as resumed
        this.label |= 0x80000000;
        return CoroutineHelpers.resumeWith(null, null, this);
    }
}
