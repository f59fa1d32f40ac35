/*
 * Immutable pair of float coefficients for a fling, with value-based equality, hashing and a
 * readable string form; equals and hashCode read the same two fields, so equal results hash alike.
 */
package unnamed;

public final class FlingResult {
   public final float velocityCoefficient;
   public final float distanceCoefficient;

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof FlingResult)) {
         return false;
      } else {
         FlingResult result = (FlingResult)other;
         // Float.compare rather than == makes two NaN coefficients equal and keeps 0.0f and -0.0f
         // apart, which matches Float.hashCode.
         if (Float.compare(this.distanceCoefficient, result.distanceCoefficient) != 0) {
            return false;
         } else {
            return Float.compare(this.velocityCoefficient, result.velocityCoefficient) == 0;
         }
      }
   }

   @Override
   public int hashCode() {
      int result = Float.hashCode(this.distanceCoefficient);
      return result * 31 + Float.hashCode(this.velocityCoefficient);
   }

   @Override
   public String toString() {
      return "FlingResult(distanceCoefficient=" + this.distanceCoefficient + ", velocityCoefficient=" + this.velocityCoefficient + ")";
   }

   public FlingResult(float distanceCoefficient, float velocityCoefficient) {
      this.distanceCoefficient = distanceCoefficient;
      this.velocityCoefficient = velocityCoefficient;
   }
}
