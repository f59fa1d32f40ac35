/*
 * Continuation frame for SuspendSource.run: on each resumption it stores the incoming result, sets
 * the label's sign bit and calls run again with itself; it also has a field for captured state.
 */
package unnamed;

public final class SuspendPassThrough extends ContinuationImpl2 {
   public Object result;
   public int label;
   public final SuspendSource owner;
   public CapturedState frame;

   public SuspendPassThrough(SuspendSource owner, ContinuationImpl2 completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // flag the resumption before re-entering the suspend function
      this.label |= Integer.MIN_VALUE;
      return this.owner.run(this);
   }
}
