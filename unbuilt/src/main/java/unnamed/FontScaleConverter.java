/*
 * Converts text sizes between sp and dp through two matched lookup tables, handing both directions
 * to ViewUtils.interpolate with the tables swapped. Equality, hashing and the string form all work
 * on array contents rather than identity, and the constructor refuses tables that cannot be
 * paired.
 */
package unnamed;

import java.util.Arrays;

public final class FontScaleConverter implements ScaleConverter {
   public final float[] fromSpValues;
   public final float[] toDpValues;

   @Override
   public float convertDpToSp(float value) {
      // Dp-to-sp reads the dp table as the source and the sp table as the target, the reverse of
      // convertSpToDp.
      float[] sourceValues = this.toDpValues;
      float[] targetValues = this.fromSpValues;
      return ViewUtils.interpolate(value, sourceValues, targetValues);
   }

   @Override
   public float convertSpToDp(float value) {
      float[] sourceValues = this.fromSpValues;
      float[] targetValues = this.toDpValues;
      return ViewUtils.interpolate(value, sourceValues, targetValues);
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other != null && other instanceof FontScaleConverter) {
         FontScaleConverter converter = (FontScaleConverter)other;
         float[] otherFromSpValues = converter.fromSpValues;
         if (Arrays.equals(this.fromSpValues, otherFromSpValues) && Arrays.equals(this.toDpValues, converter.toDpValues)) {
            return true;
         }
      }
      return false;
   }

   @Override
   public int hashCode() {
      int result = Arrays.hashCode(this.fromSpValues);
      return result * 31 + Arrays.hashCode(this.toDpValues);
   }

   @Override
   public String toString() {
      String fromSp = Arrays.toString(this.fromSpValues);
      String toDp = Arrays.toString(this.toDpValues);
      return "FontScaleConverter{fromSpValues=" + fromSp + ", toDpValues=" + toDp + '}';
   }

   public FontScaleConverter(float[] fromSpValues, float[] toDpValues) {
      // Mismatched or empty tables are refused; if ErrorReporter.fail returns, throw null raises a
      // NullPointerException, so no instance is built. The arrays are kept by reference, so later
      // edits by the caller change the mapping.
      if (fromSpValues.length != toDpValues.length || fromSpValues.length == 0) {
         ErrorReporter.fail("Array lengths must match and be nonzero");
         throw null;
      } else {
         this.fromSpValues = fromSpValues;
         this.toDpValues = toDpValues;
      }
   }
}
