/*
 * Mutable holder for four nullable drawing objects: an image bitmap, a canvas, a draw scope and a
 * border path. It has value semantics: equals compares each field through Equality.areEqual,
 * hashCode folds the same fields, and toString lists them. The fields are public and reassignable,
 * so the hash changes whenever one is replaced; a cache must not be modified while it serves as a
 * hash key.
 */
package unnamed;

public final class BorderCache {
   public ImageBitmapHandle imageBitmap = null;
   public CanvasHandle canvas = null;
   public DrawScopeImpl canvasDrawScope = null;
   public PathHandle borderPath = null;

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof BorderCache)) {
         return false;
      } else {
         BorderCache cache = (BorderCache)other;
         if (!Equality.areEqual(this.imageBitmap, cache.imageBitmap)) {
            return false;
         } else if (!Equality.areEqual(this.canvas, cache.canvas)) {
            return false;
         } else if (!Equality.areEqual(this.canvasDrawScope, cache.canvasDrawScope)) {
            return false;
         } else {
            return Equality.areEqual(this.borderPath, cache.borderPath);
         }
      }
   }

   @Override
   public final int hashCode() {
      ImageBitmapHandle imageBitmap = this.imageBitmap;
      int imageHash = imageBitmap == null ? 0 : imageBitmap.hashCode();
      CanvasHandle canvas = this.canvas;
      int canvasHash = canvas == null ? 0 : canvas.hashCode();
      DrawScopeImpl canvasDrawScope = this.canvasDrawScope;
      int drawScopeHash = canvasDrawScope == null ? 0 : canvasDrawScope.hashCode();
      PathHandle borderPath = this.borderPath;
      int pathHash = borderPath == null ? 0 : borderPath.hashCode();
      // Standard 31-multiplier fold over the fields in equals order, with null counted as 0; a
      // cache with all four fields null therefore hashes to 0.
      return ((imageHash * 31 + canvasHash) * 31 + drawScopeHash) * 31 + pathHash;
   }

   @Override
   public final String toString() {
      return "BorderCache(imageBitmap=" + this.imageBitmap + ", canvas=" + this.canvas + ", canvasDrawScope=" + this.canvasDrawScope + ", borderPath=" + this.borderPath + ")";
   }
}
