/*
 * Immutable paragraph style made of an emoji-support-match code and a font-padding flag, compared,
 * hashed and printed by those two values; the no-argument form uses code 0 and no padding.
 */
package unnamed;

public final class PlatformParagraphStyle {
   public final int emojiSupportMatch;
   public final boolean includeFontPadding;

   public PlatformParagraphStyle() {
      this(0, false);
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof PlatformParagraphStyle)) {
         return false;
      } else {
         PlatformParagraphStyle style = (PlatformParagraphStyle)other;
         if (this.includeFontPadding != style.includeFontPadding) {
            return false;
         } else {
            return this.emojiSupportMatch == style.emojiSupportMatch;
         }
      }
   }

   @Override
   public int hashCode() {
      // Hashes the flag first and the code second, the same pair that equals compares, so equal
      // styles hash alike.
      int result = Boolean.hashCode(this.includeFontPadding);
      return 31 * result + Integer.hashCode(this.emojiSupportMatch);
   }

   @Override
   public String toString() {
      // The integer code is printed through EmojiSupportMatch.describe rather than as a bare
      // number.
      String match = EmojiSupportMatch.describe(this.emojiSupportMatch);
      return "PlatformParagraphStyle(includeFontPadding=" + this.includeFontPadding + ", emojiSupportMatch=" + match + ')';
   }

   public PlatformParagraphStyle(int emojiSupportMatch, boolean includeFontPadding) {
      this.includeFontPadding = includeFontPadding;
      this.emojiSupportMatch = emojiSupportMatch;
   }
}
