/*
 * Wraps a fixed boolean as a ValueHolder whose getValue returns it boxed.
 */
package unnamed;

public final class BooleanValue implements ValueHolder {
   public final boolean value;

   public BooleanValue(boolean value) {
      this.value = value;
   }

   @Override
   public final Object getValue() {
      return this.value;
   }
}
