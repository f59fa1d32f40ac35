/*
 * Hover-icon node that sends a pointer icon to the platform through the pointer icon service read
 * from its locals, and does nothing when no service is present.
 */
package unnamed;

public final class PointerHoverIconNode extends HoverIconNode {
   @Override
   public final Object getTraverseKey() {
      return "androidx.compose.ui.input.pointer.PointerHoverIcon";
   }

   @Override
   public final void applyIcon(PointerIcon icon) {
      PointerIconService service = (PointerIconService)NodeLocals.currentValueOf(this, LocalKeys.pointerIconService);
      if (service != null) {
         // The service is cast to the Android implementation to reach its host, and a null icon is
         // replaced by KeyMapHolder.defaultIcon before it is set.
         AndroidPointerIconService androidService = (AndroidPointerIconService)service;
         if (icon == null) {
            icon = KeyMapHolder.defaultIcon;
         }

         PointerIconSetter.INSTANCE.setIcon(androidService.host, icon);
      }
   }

   public PointerHoverIconNode(HoverIcon hoverIcon, IconOptions options) {
      super(hoverIcon, options);
   }
}
