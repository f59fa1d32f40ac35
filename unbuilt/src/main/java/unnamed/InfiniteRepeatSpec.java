/*
 * Animation spec that repeats a wrapped animation forever by wrapping its vectorized form in
 * InfiniteVectorizedSpec. The constructor rejects a wrapped spec whose duration is 0. Equality is
 * by identity of the wrapped animation, so two specs built over equal but distinct animations are
 * unequal.
 */
package unnamed;

public final class InfiniteRepeatSpec implements AnimSpec {
   public final DiagnosticLog animation;

   public InfiniteRepeatSpec(DiagnosticLog animation) {
      this.animation = animation;
      if (((DurationConfig)animation.spec).durationMillis == 0) {
         LifecycleDelegate.throwIllegalArgument("Animation to be infinitely repeated cannot have a 0-duration");
         // Reached only if throwIllegalArgument returns; it ends the branch so the constructor
         // cannot complete.
         throw null;
      }
   }

   @Override
   public final VectorizedSpec vectorize(PooledStore converter) {
      return new InfiniteVectorizedSpec(this.animation.vectorize(converter));
   }

   @Override
   public final boolean equals(Object other) {
      if (other instanceof InfiniteRepeatSpec) {
         return ((InfiniteRepeatSpec)other).animation == this.animation;
      }

      return false;
   }

   @Override
   public final int hashCode() {
      return Long.hashCode(0L) + ((RepeatBehavior.Restart.hashCode() + this.animation.hashCode() * 31) * 31);
   }
}
