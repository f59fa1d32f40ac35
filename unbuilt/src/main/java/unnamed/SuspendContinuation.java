/*
 * Continuation frame for DiagnosticLog.execute: resumeStep stores the resumed value in result,
 * sets the sign bit of labelBits, and re-enters owner.execute with null and this frame.
 */
package unnamed;

public final class SuspendContinuation extends ContinuationImpl2 {
    public StateHolder state;
    public Object result;
    public int labelBits;
    public final DiagnosticLog owner;

    public SuspendContinuation(DiagnosticLog diagnosticLog, ContinuationRef continuation) {
        super(continuation);
        this.owner = diagnosticLog;
    }

    @Override
    public final Object resumeStep(Object obj) {
        this.result = obj;
        this.labelBits |= Integer.MIN_VALUE;
        return this.owner.execute(null, this);
    }
}
