/*
 * Continuation frame for SuspendTask.run: on resumption it keeps the result, sets the label's sign
 * bit and re-enters run with itself.
 */
package unnamed;

public final class SuspendPassThroughAlt extends ContinuationImpl2 {
   public Object result;
   public int label;
   public final SuspendTask owner;

   public SuspendPassThroughAlt(SuspendTask owner, ContinuationImpl2 completion) {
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
