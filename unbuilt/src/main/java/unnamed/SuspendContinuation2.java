/*
 * Continuation for a suspend call on SuspendOwner. Resuming stores the result, sets the sign bit
 * of stateLabel, and re-enters owner.doResume with this object.
 */
package unnamed;

public final class SuspendContinuation2 extends ContinuationImpl2 {
    public SyncLock lock;
    public ValueCollector collector;
    public Object result;
    public int stateLabel;
    public final SuspendOwner owner;

    public SuspendContinuation2(SuspendOwner suspendOwner, ContinuationImpl2 continuationImpl) {
        super(continuationImpl);
        this.owner = suspendOwner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateLabel |= Integer.MIN_VALUE;
        return this.owner.doResume(this);
    }
}
