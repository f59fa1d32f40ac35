/*
 * Pairs a group number with an optional data offset as a value object. Equality and hashing use
 * both fields; a null offset equals only another null and hashes as 0, so instances can serve as
 * map keys.
 */
package unnamed;

public final class ObjectLocation {
   public final int group;
   public final Integer dataOffset;

   public ObjectLocation(int group, Integer dataOffset) {
      this.group = group;
      this.dataOffset = dataOffset;
   }

   @Override
   public final String toString() {
      return "ObjectLocation(group=" + this.group + ", dataOffset=" + this.dataOffset + ")";
   }

   @Override
   public final int hashCode() {
      return Integer.hashCode(this.group) * 31 + (this.dataOffset == null ? 0 : this.dataOffset.hashCode());
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ObjectLocation)) {
         return false;
      } else if (this.group != ((ObjectLocation)other).group) {
         return false;
      } else {
         return Equality.areEqual(this.dataOffset, ((ObjectLocation)other).dataOffset);
      }
   }
}
