/*
 * Holds a suspended call's locals; invokeSuspend stores the resumed result, sets the sign bit of
 * labelBits and re-enters the invoker with this object as the continuation.
 */
package unnamed;

public final class ContinuationState extends ContinuationImpl2 {
    public Callback0 element;
    public ScopeContext context;
    public float scale;
    public Object result;
    public int labelBits;
    public final ContinuationInvoker invoker;

    public ContinuationState(ContinuationInvoker var1, ContinuationImpl2 var2) {
        super(var2);
        this.invoker = var1;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        labelBits |= Integer.MIN_VALUE;
        return invoker.invoke(null, null, this);
    }
}
