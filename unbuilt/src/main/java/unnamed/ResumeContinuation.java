/*
 * Continuation that stores the resumed value in result, sets the top bit of labelBits, and
 * re-enters owner.execute with itself.
 */
package unnamed;

public final class ResumeContinuation extends ContinuationImpl2 {
    public Object result;
    public int labelBits;
    public final ScrollExecutor owner;

    public ResumeContinuation(ScrollExecutor scrollExec, ContinuationImpl2 completion) {
        super(completion);
        this.owner = scrollExec;
    }

    @Override
    public final Object resume(Object obj) {
        this.result = obj;
        this.labelBits |= Integer.MIN_VALUE;
        return this.owner.execute(this);
    }
}
