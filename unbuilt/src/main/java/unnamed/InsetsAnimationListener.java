/*
 * Keeps an InsetsState in step with the window insets of type mask 8, both when insets are applied
 * and while an insets animation runs. onPrepare sets scheduled and skipNext, so applies during an
 * animation update only the target. onProgress pushes each frame's insets to the state. onEnd, or
 * on API 30 a posted run, copies the last applied insets into both source and target and clears
 * the flags. lastInsets carries the most recent applied insets between these callbacks.
 */
package unnamed;

import android.os.Build;
import android.view.View;

import java.util.List;

public final class InsetsAnimationListener extends InsetsAnimationCallback implements Runnable, InsetsApplyListener, View.OnAttachStateChangeListener {
   public boolean scheduled;
   public boolean skipNext;
   public InsetsCompat lastInsets;
   public final InsetsState holder;

   public InsetsAnimationListener(InsetsState holder) {
      super(!holder.consumes ? 1 : 0);
      this.holder = holder;
   }

   @Override
   public final InsetsCompat onApplyInsets(View view, InsetsCompat insets) {
      this.lastInsets = insets;
      InsetsState holder = this.holder;
      CacheKeyHolder target = holder.targetInsets;
      InsetsImpl impl = insets.impl;
      target.update(VpnConfigUtils.toValueInsets(impl.getInsets(8)));
      // While an animation is pending only the target moves; the source waits for onEnd or run.
      if (this.scheduled) {
         // re-apply after layout on API 30
         if (Build.VERSION.SDK_INT == 30) {
            view.post(this);
         }
      } else if (!this.skipNext) {
         holder.sourceInsets.update(VpnConfigUtils.toValueInsets(impl.getInsets(8)));
         InsetsState.update(holder, insets);
      }

      // A consuming holder returns CONSUMED instead of passing the insets on.
      if (holder.consumes) {
         return InsetsCompat.CONSUMED;
      }

      return insets;
   }

   @Override
   public final void onEnd(InsetsAnimation animation) {
      this.scheduled = false;
      this.skipNext = false;
      InsetsCompat insets = this.lastInsets;
      // Zero-duration animations skip the final sync, but lastInsets is cleared either way.
      if (animation.impl.getDurationMillis() > 0L && insets != null) {
         InsetsImpl impl = insets.impl;
         InsetsState holder = this.holder;
         holder.sourceInsets.update(VpnConfigUtils.toValueInsets(impl.getInsets(8)));
         holder.targetInsets.update(VpnConfigUtils.toValueInsets(impl.getInsets(8)));
         InsetsState.update(holder, insets);
      }

      this.lastInsets = null;
   }

   @Override
   public final void onPrepare(InsetsAnimation animation) {
      this.scheduled = true;
      this.skipNext = true;
   }

   @Override
   public final InsetsCompat onProgress(InsetsCompat insets, List runningAnimations) {
      InsetsState holder = this.holder;
      InsetsState.update(holder, insets);
      if (holder.consumes) {
         return InsetsCompat.CONSUMED;
      }

      return insets;
   }

   @Override
   public final PooledStore onStart(InsetsAnimation animation, PooledStore bounds) {
      this.scheduled = false;
      return bounds;
   }

   @Override
   public final void onViewAttachedToWindow(View view) {
      // Requests fresh insets on attach so onApplyInsets runs for the newly attached view.
      view.requestApplyInsets();
   }

   @Override
   public final void onViewDetachedFromWindow(View view) {
   }

   @Override
   public final void run() {
      // Acts only if no onStart or onEnd has cleared scheduled since the post, so a started
      // animation is not overwritten.
      if (this.scheduled) {
         this.scheduled = false;
         this.skipNext = false;
         InsetsCompat insets = this.lastInsets;
         if (insets != null) {
            InsetsState holder = this.holder;
            holder.sourceInsets.update(VpnConfigUtils.toValueInsets(insets.impl.getInsets(8)));
            InsetsState.update(holder, insets);
            this.lastInsets = null;
         }
      }
   }
}
