/*
 * Continuation for a suspend function of SuspendFunctionOwner. On resume it stores the incoming
 * result in value and re-enters owner.execute with itself.
 */
package unnamed;

public final class SuspendContinuation3 extends ContinuationImpl2 {
    public Object result;
    public final SuspendFunctionOwner owner;
    public int label;
    public Object value;

    public SuspendContinuation3(SuspendFunctionOwner owner, fp completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object resumeWithResult(Object result) {
        this.value = result;
        // Flags the call as a resumption before re-entering the suspend function
        this.label |= Integer.MIN_VALUE;
        return this.owner.execute(null, this);
    }
}
