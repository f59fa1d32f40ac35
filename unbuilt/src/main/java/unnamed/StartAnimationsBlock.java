/*
 * Suspend lambda that, once invoked with a coroutine scope, launches two child coroutines in that
 * scope. One runs RegionAnimationBlock with the owner, region and spacing spec; the other runs
 * TunnelCoroutine with the owner and transition spec. invoke first builds a fresh copy through
 * create, bound to the scope and completion, and then runs invokeSuspend on it. The launched jobs
 * run independently, and the result returned is the second launch's value.
 */
package unnamed;

public final class StartAnimationsBlock extends SuspendBlock implements TwoArgFunction {
   public Object scope;
   public final AnimatedHost owner;
   public final Region2 region;
   public final SpacingSpec spaceSpec;
   public final TransitionSpec spec;

   public StartAnimationsBlock(AnimatedHost owner, Region2 region, SpacingSpec spaceSpec, TransitionSpec spec, Resumable completion) {
      super(2, completion);
      this.owner = owner;
      this.region = region;
      this.spaceSpec = spaceSpec;
      this.spec = spec;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      CoroutineScopeReceiver receiver = (CoroutineScopeReceiver)scope;
      // Running on a copy keeps the scope field of this instance unset, so the lambda can be
      // invoked again.
      return ((StartAnimationsBlock)this.create((Resumable)completion, receiver)).invokeSuspend(UnitValue.INSTANCE);
   }

   @Override
   public final Resumable create(Resumable completion, Object scope) {
      // Each call gets its own block, so concurrent invocations never share the scope field.
      StartAnimationsBlock block = new StartAnimationsBlock(this.owner, this.region, this.spaceSpec, this.spec, completion);
      block.scope = scope;
      return block;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      LinkUtilsKt.throwOnFailure(result);
      CoroutineScopeReceiver receiver = (CoroutineScopeReceiver)this.scope;
      // This launch returns without waiting, so both animations start together in the same scope.
      Equality.launch(receiver, null, new RegionAnimationBlock(this.owner, this.region, this.spaceSpec, null, (byte)1), 3);
      return Equality.launch(receiver, null, new TunnelCoroutine(this.owner, this.spec, null, (byte)4), 3);
   }
}
