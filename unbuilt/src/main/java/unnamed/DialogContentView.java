/*
 * Hosts a single child view inside a dialog window, sizing and centering it, and widens the window
 * itself when a wrap-content dialog's content outgrows it. Measurement gives the child an at-most
 * constraint reduced by padding; layout then centers the measured child. Unless isDecorFitting is
 * set, window insets are shrunk by the child's gap to each edge. composeContent renders whatever
 * lambda the content state cell holds when it runs.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;

public final class DialogContentView extends BaseFrameLayout implements ContentHost {
   /**
    * Measurement reads this window's layout height and may add a flag to it or resize it.
    */
   public final Window window;
   public boolean shouldCreateComposition;
   public boolean isDecorFitting;
   public boolean isFullScreen;
   public boolean isDialogAnimating;
   /**
    * Read and cast to ContentLambda on every composeContent pass.
    */
   public final StateCell content;

   /**
    * Starts from StreamUtils.defaultContent and registers this view as its own insets listener
    * and, through DialogInsetsCallback, for insets animations.
    */
   public DialogContentView(Context context, Window window) {
      super(context);
      this.window = window;
      this.content = States.mutableOf(StreamUtils.defaultContent);
      int unused = ViewSupport.value;
      InsetsListeners.set(this, this);
      InsetsAnimations.setCallback(this, new DialogInsetsCallback(this));
   }

   @Override
   public final InsetsSnapshot onApplyWindowInsets(View view, InsetsSnapshot windowInsets) {
      if (this.isDecorFitting) {
         return windowInsets;
      } else {
         // Assumes a child at index 0. Example: width 400 with the child's right edge at 380 gives
         // right = 20, and when all four gaps are zero the original insets come back unchanged.
         View contentView = this.getChildAt(0);
         int left = Math.max(0, contentView.getLeft());
         int top = Math.max(0, contentView.getTop());
         int right = Math.max(0, this.getWidth() - contentView.getRight());
         int bottom = Math.max(0, this.getHeight() - contentView.getBottom());
         return left != 0 || top != 0 || right != 0 || bottom != 0 ? windowInsets.impl.inset(left, top, right, bottom) : windowInsets;
      }
   }

   @Override
   public final void composeContent(ComposeScope composer, int changed) {
      ComposeScopeImpl scope = (ComposeScopeImpl) composer;
      scope.startGroup(1735448596);
      // The incoming changed bits are combined with 4 when the scope reports this instance as
      // changed and with 2 otherwise; when shouldRun declines, skipToEnd jumps past the group.
      int dirty = (scope.changed(this) ? 4 : 2) | changed;
      if (scope.shouldRun(dirty & 1, (dirty & 3) != 2)) {
         ((ContentLambda) this.content.getValue()).render(scope, 0);
      } else {
         scope.skipToEnd();
      }

      RestartScope restartScope = scope.endGroup();
      if (restartScope != null) {
         restartScope.onRestart = new ProgressListener(this, changed, (byte) 9);
      }
   }

   @Override
   public final boolean getShouldCreateCompositionOnAttachedToWindow() {
      return this.shouldCreateComposition;
   }

   @Override
   public final void internalOnLayout(boolean changed, int l, int t, int r, int b) {
      View child = this.getChildAt(0);
      if (child != null) {
         int padding = this.getPaddingLeft() + this.getPaddingRight();
         int paddingY = this.getPaddingTop() + this.getPaddingBottom();
         int childWidth = child.getMeasuredWidth();
         int childHeight = child.getMeasuredHeight();
         // Centers the child inside the padded area.
         int childLeft = (r - l - childWidth - padding) / 2 + this.getPaddingLeft();
         // Example: bounds width 300, child 200 and padding 10 on each side give (300 - 200 - 20)
         // / 2 + 10 = 50, so the child spans 50 to 250; a child wider than the padded space gets a
         // smaller or negative offset.
         int childTop = (b - t - childHeight - paddingY) / 2 + this.getPaddingTop();
         child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
      }
   }

   @Override
   public final void internalOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      View child = this.getChildAt(0);
      if (child == null) {
         super.internalOnMeasure(widthMeasureSpec, heightMeasureSpec);
      } else {
         int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
         int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
         int heightSizeForMaxIntrinsics = heightSize;
         int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
         // Integer.MIN_VALUE is MeasureSpec.AT_MOST and -2 is WRAP_CONTENT; the child's height
         // budget changes only for that pair when not full screen.
         if (heightMode == Integer.MIN_VALUE && !this.isFullScreen && this.window.getAttributes().height == -2) {
            if (!this.isDecorFitting) {
               // One extra pixel lets the child measure taller than the available height so the
               // overflow check below can fire: with heightSize 800 and no padding the child may
               // reach 801, and 801 > 800.
               heightSizeForMaxIntrinsics = heightSize + 1;
            } else if (Build.VERSION.SDK_INT < 30) {
               // With decor fitting below SDK 32, the helper's frame height replaces the spec
               // size.
               heightSizeForMaxIntrinsics = Api30Helper.INSTANCE.getFrameHeight(this.window);
            } else if (Build.VERSION.SDK_INT < 32) {
               heightSizeForMaxIntrinsics = Api32Helper.INSTANCE.getFrameHeight(this.window);
            }
         }

         int padding = this.getPaddingLeft() + this.getPaddingRight();
         int paddingY = this.getPaddingTop() + this.getPaddingBottom();
         int paddedWidth = widthSize - padding;
         // Padding larger than the available size clamps to zero instead of producing a negative
         // size.
         if (paddedWidth < 0) {
            paddedWidth = 0;
         }

         int paddedHeight = heightSizeForMaxIntrinsics - paddingY;
         if (paddedHeight < 0) {
            paddedHeight = 0;
         }

         int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
         // Mode 0 (UNSPECIFIED) passes through; any other mode becomes AT_MOST of the padded size,
         // so an EXACTLY parent still lets the child be smaller.
         int childWidthSpec = widthMode != 0 ? View.MeasureSpec.makeMeasureSpec(paddedWidth, Integer.MIN_VALUE) : widthMeasureSpec;
         int childHeightSpec = heightMode != 0 ? View.MeasureSpec.makeMeasureSpec(paddedHeight, Integer.MIN_VALUE) : heightMeasureSpec;
         child.measure(childWidthSpec, childHeightSpec);

         int measuredWidth;
         // The height switch below follows the same rules but caps at the original heightSize, not
         // the adjusted budget.
         switch (widthMode) {
            case Integer.MIN_VALUE:
               measuredWidth = Math.min(widthSize, child.getMeasuredWidth() + padding);
               break;
            case 1073741824:
               measuredWidth = widthSize;
               break;
            default:
               measuredWidth = child.getMeasuredWidth() + padding;
         }

         int measuredHeight;
         switch (heightMode) {
            case Integer.MIN_VALUE:
               measuredHeight = Math.min(heightSize, child.getMeasuredHeight() + paddingY);
               break;
            case 1073741824:
               measuredHeight = heightSize;
               break;
            default:
               measuredHeight = child.getMeasuredHeight() + paddingY;
         }

         this.setMeasuredDimension(measuredWidth, measuredHeight);
         // When the child plus padding overflows a wrap-content window, the window gets
         // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS (Integer.MIN_VALUE) and, unless full screen,
         // MATCH_PARENT (-1) in both dimensions.
         if (!this.isDecorFitting && child.getMeasuredHeight() + paddingY > heightSize && this.window.getAttributes().height == -2) {
            this.window.addFlags(Integer.MIN_VALUE);
            if (!this.isFullScreen) {
               this.window.setLayout(-1, -1);
            }
         }
      }
   }
}
