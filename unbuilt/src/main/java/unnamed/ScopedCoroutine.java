/*
 * Coroutine bound to a caller continuation. It reports itself as scoped and exposes completion as
 * its caller frame when that continuation is a StackFrame. It forwards its final state to
 * completion through resumeCancellable on the unwrapped continuation in afterCompletion, or
 * through resumeWith directly in afterResume.
 */
package unnamed;

public class ScopedCoroutine extends CoroutineBase implements StackFrame {
   public final Resumable completion;

   public ScopedCoroutine(Resumable completion, CancelHandle context) {
      super(context, true);
      this.completion = completion;
   }

   @Override
   public final boolean isScopedCoroutine() {
      return true;
   }

   @Override
   public final StackFrame getCallerFrame() {
      Resumable completion = this.completion;
      if (completion instanceof StackFrame) {
         return (StackFrame)completion;
      }

      return null;
   }

   /**
    * Empty hook that subclasses may override.
    */
   public void afterCompletionHook() {
   }

   @Override
   public void afterCompletion(Object state) {
      ResumeUtils.resumeCancellable(ProxyHelper.unwrapContext(this.completion), ModelKt.toResult(state));
   }

   @Override
   public void afterResume(Object state) {
      this.completion.resumeWith(ModelKt.toResult(state));
   }
}
