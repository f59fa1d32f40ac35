/*
 * Immutable holder of three objects that compares and hashes by its components.
 */
package unnamed;

import java.io.Serializable;

public final class Triple implements Serializable {
   public final Object first;
   public final Object second;
   public final Object third;

   public Triple(Object first, Object second, Object third) {
      this.first = first;
      this.second = second;
      this.third = third;
   }

   @Override
   public final String toString() {
      return "(" + this.first + ", " + this.second + ", " + this.third + ')';
   }

   /**
    * Computes (h1 * 31 + h2) * 31 + h3: component hashes 1, 2 and 3 give 1026. A null component
    * throws here.
    */
   @Override
   public final int hashCode() {
      int result = this.first.hashCode();
      result = result * 31 + this.second.hashCode();
      return result * 31 + this.third.hashCode();
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Triple)) {
         return false;
      } else {
         Triple that = (Triple)other;
         // Components are compared in order, stopping at the first mismatch, and calling equals on
         // a null first, second or third component throws.
         return !this.first.equals(that.first) ? false : (!this.second.equals(that.second) ? false : this.third.equals(that.third));
      }
   }
}
