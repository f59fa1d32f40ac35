/*
 * Two-argument callback that renders the stored callback through the renderer, passing changed
 * flags from ProxyHelper.updateChangedFlags(7). Both variants do the same thing, and the incoming
 * changed argument is not used.
 */
package unnamed;

public final class RenderContentLambda implements TwoArgFunction {
   public final byte variant;
   public final ContentRenderer renderer;
   public final Callback0 callback;

   public RenderContentLambda(ContentRenderer renderer, Callback0 callback, int flags, byte variant) {
      this.variant = variant;
      this.renderer = renderer;
      this.callback = callback;
   }

   @Override
   public final Object invoke(Object composer, Object changed) {
      UiComposer uiComposer = (UiComposer)composer;
      switch (this.variant) {
         case 0:
            this.renderer.render(this.callback, uiComposer, ProxyHelper.updateChangedFlags(7));
            return UnitValue.INSTANCE;
         default:
            this.renderer.render(this.callback, uiComposer, ProxyHelper.updateChangedFlags(7));
            return UnitValue.INSTANCE;
      }
   }
}
