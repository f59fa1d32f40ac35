/*
 * Holds thirty text-style slots of type Timer: fifteen base styles covering display, headline,
 * title, body, and label in large, medium, and small, plus fifteen Emphasized counterparts. The
 * constructor takes no arguments and fills the base slots from the matching TypographyTokens
 * fields, so every instance starts with the same values. Each Emphasized slot then points at the
 * same object as its base slot. equals, hashCode, and toString all walk the thirty slots in one
 * fixed order: base styles first from display through label, then the Emphasized ones. Two
 * instances are equal only when every slot matches.
 */
package unnamed;

public final class Typography {
    /**
     * Every slot is final and is set once in the constructor, so a different style set needs a new
     * instance.
     */
    public final Timer bodyLarge;
    public final Timer bodyLargeEmphasized;
    public final Timer bodyMedium;
    public final Timer bodyMediumEmphasized;
    public final Timer bodySmall;
    public final Timer bodySmallEmphasized;
    public final Timer displayLarge;
    public final Timer displayLargeEmphasized;
    public final Timer displayMedium;
    public final Timer displayMediumEmphasized;
    public final Timer displaySmall;
    public final Timer displaySmallEmphasized;
    public final Timer headlineLarge;
    public final Timer headlineLargeEmphasized;
    public final Timer headlineMedium;
    public final Timer headlineMediumEmphasized;
    public final Timer headlineSmall;
    public final Timer headlineSmallEmphasized;
    public final Timer labelLarge;
    public final Timer labelLargeEmphasized;
    public final Timer labelMedium;
    public final Timer labelMediumEmphasized;
    public final Timer labelSmall;
    public final Timer labelSmallEmphasized;
    public final Timer titleLarge;
    public final Timer titleLargeEmphasized;
    public final Timer titleMedium;
    public final Timer titleMediumEmphasized;
    public final Timer titleSmall;
    public final Timer titleSmallEmphasized;

    /**
     * Reads all fifteen tokens into locals first, then assigns the base fields in the same group
     * order. The fields hold references to the TypographyTokens objects themselves, so every
     * instance shares those style objects rather than owning its own copies.
     */
    public Typography() {
        Timer displayLarge = TypographyTokens.displayLarge;
        Timer displayMedium = TypographyTokens.displayMedium;
        Timer displaySmall = TypographyTokens.displaySmall;
        Timer headlineLarge = TypographyTokens.headlineLarge;
        Timer headlineMedium = TypographyTokens.headlineMedium;
        Timer headlineSmall = TypographyTokens.headlineSmall;
        Timer titleLarge = TypographyTokens.titleLarge;
        Timer titleMedium = TypographyTokens.titleMedium;
        Timer titleSmall = TypographyTokens.titleSmall;
        Timer bodyLarge = TypographyTokens.bodyLarge;
        Timer bodyMedium = TypographyTokens.bodyMedium;
        Timer bodySmall = TypographyTokens.bodySmall;
        Timer labelLarge = TypographyTokens.labelLarge;
        Timer labelMedium = TypographyTokens.labelMedium;
        Timer labelSmall = TypographyTokens.labelSmall;
        this.displayLarge = displayLarge;
        this.displayMedium = displayMedium;
        this.displaySmall = displaySmall;
        this.headlineLarge = headlineLarge;
        this.headlineMedium = headlineMedium;
        this.headlineSmall = headlineSmall;
        this.titleLarge = titleLarge;
        this.titleMedium = titleMedium;
        this.titleSmall = titleSmall;
        this.bodyLarge = bodyLarge;
        this.bodyMedium = bodyMedium;
        this.bodySmall = bodySmall;
        this.labelLarge = labelLarge;
        this.labelMedium = labelMedium;
        this.labelSmall = labelSmall;
        // Emphasized styles default to the matching base styles.
        displayLarge = this.displayLarge;
        this.displayLargeEmphasized = displayLarge;
        displayMedium = this.displayMedium;
        this.displayMediumEmphasized = displayMedium;
        displaySmall = this.displaySmall;
        this.displaySmallEmphasized = displaySmall;
        headlineLarge = this.headlineLarge;
        this.headlineLargeEmphasized = headlineLarge;
        headlineMedium = this.headlineMedium;
        this.headlineMediumEmphasized = headlineMedium;
        headlineSmall = this.headlineSmall;
        this.headlineSmallEmphasized = headlineSmall;
        titleLarge = this.titleLarge;
        this.titleLargeEmphasized = titleLarge;
        titleMedium = this.titleMedium;
        this.titleMediumEmphasized = titleMedium;
        titleSmall = this.titleSmall;
        this.titleSmallEmphasized = titleSmall;
        bodyLarge = this.bodyLarge;
        this.bodyLargeEmphasized = bodyLarge;
        bodyMedium = this.bodyMedium;
        this.bodyMediumEmphasized = bodyMedium;
        bodySmall = this.bodySmall;
        this.bodySmallEmphasized = bodySmall;
        labelLarge = this.labelLarge;
        this.labelLargeEmphasized = labelLarge;
        labelMedium = this.labelMedium;
        this.labelMediumEmphasized = labelMedium;
        labelSmall = this.labelSmall;
        this.labelSmallEmphasized = labelSmall;
    }

    /**
     * Compares slots with Equality.areEqual one at a time and returns false at the first mismatch,
     * so later comparisons do not run. The order is base styles, then Emphasized ones, which is
     * the same order hashCode uses. Any slot added here must also be folded into hashCode, or
     * equal instances could hash differently.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Typography)) {
            return false;
        } else {
            Typography that = (Typography)other;
            // Display styles are checked first. For example, two instances that differ only in
            // displayLarge are rejected here without touching the other twenty-nine slots.
            if (!Equality.areEqual(this.displayLarge, that.displayLarge)) {
                return false;
            } else if (!Equality.areEqual(this.displayMedium, that.displayMedium)) {
                return false;
            } else if (!Equality.areEqual(this.displaySmall, that.displaySmall)) {
                return false;
            } else if (!Equality.areEqual(this.headlineLarge, that.headlineLarge)) {
                return false;
            } else if (!Equality.areEqual(this.headlineMedium, that.headlineMedium)) {
                return false;
            } else if (!Equality.areEqual(this.headlineSmall, that.headlineSmall)) {
                return false;
            } else if (!Equality.areEqual(this.titleLarge, that.titleLarge)) {
                return false;
            } else if (!Equality.areEqual(this.titleMedium, that.titleMedium)) {
                return false;
            } else if (!Equality.areEqual(this.titleSmall, that.titleSmall)) {
                return false;
            } else if (!Equality.areEqual(this.bodyLarge, that.bodyLarge)) {
                return false;
            } else if (!Equality.areEqual(this.bodyMedium, that.bodyMedium)) {
                return false;
            } else if (!Equality.areEqual(this.bodySmall, that.bodySmall)) {
                return false;
            } else if (!Equality.areEqual(this.labelLarge, that.labelLarge)) {
                return false;
            } else if (!Equality.areEqual(this.labelMedium, that.labelMedium)) {
                return false;
            } else if (!Equality.areEqual(this.labelSmall, that.labelSmall)) {
                return false;
            } else if (!Equality.areEqual(this.displayLargeEmphasized, that.displayLargeEmphasized)) {
                return false;
            } else if (!Equality.areEqual(this.displayMediumEmphasized, that.displayMediumEmphasized)) {
                return false;
            } else if (!Equality.areEqual(this.displaySmallEmphasized, that.displaySmallEmphasized)) {
                return false;
            } else if (!Equality.areEqual(this.headlineLargeEmphasized, that.headlineLargeEmphasized)) {
                return false;
            } else if (!Equality.areEqual(this.headlineMediumEmphasized, that.headlineMediumEmphasized)) {
                return false;
            } else if (!Equality.areEqual(this.headlineSmallEmphasized, that.headlineSmallEmphasized)) {
                return false;
            } else if (!Equality.areEqual(this.titleLargeEmphasized, that.titleLargeEmphasized)) {
                return false;
            } else if (!Equality.areEqual(this.titleMediumEmphasized, that.titleMediumEmphasized)) {
                return false;
            } else if (!Equality.areEqual(this.titleSmallEmphasized, that.titleSmallEmphasized)) {
                return false;
            } else if (!Equality.areEqual(this.bodyLargeEmphasized, that.bodyLargeEmphasized)) {
                return false;
            } else if (!Equality.areEqual(this.bodyMediumEmphasized, that.bodyMediumEmphasized)) {
                return false;
            } else if (!Equality.areEqual(this.bodySmallEmphasized, that.bodySmallEmphasized)) {
                return false;
            } else if (!Equality.areEqual(this.labelLargeEmphasized, that.labelLargeEmphasized)) {
                return false;
            } else if (!Equality.areEqual(this.labelMediumEmphasized, that.labelMediumEmphasized)) {
                return false;
            } else {
                // When all twenty-nine earlier slots matched, the comparison of the last slot
                // decides the result.
                return Equality.areEqual(this.labelSmallEmphasized, that.labelSmallEmphasized);
            }
        }
    }

    /**
     * Starts from displayLarge's hash times 31 and folds in each following slot with
     * HashUtil.mixHash, passing the running result and the multiplier 31. The hash of
     * labelSmallEmphasized is added at the end. displayLarge and labelSmallEmphasized are
     * dereferenced directly, so a null in either throws NullPointerException, while the middle
     * slots go through mixHash. Because the defaults share objects, a default instance folds each
     * base style's hash in twice, once for the base slot and once for its Emphasized slot.
     */
    public int hashCode() {
        int result = this.displayLarge.hashCode() * 31;
        // The slot order matches equals and must not change casually. Reordering the slots changes
        // every hash value, though equal instances would still hash alike.
        result = HashUtil.mixHash(this.displayMedium, result, 31);
        result = HashUtil.mixHash(this.displaySmall, result, 31);
        result = HashUtil.mixHash(this.headlineLarge, result, 31);
        result = HashUtil.mixHash(this.headlineMedium, result, 31);
        result = HashUtil.mixHash(this.headlineSmall, result, 31);
        result = HashUtil.mixHash(this.titleLarge, result, 31);
        result = HashUtil.mixHash(this.titleMedium, result, 31);
        result = HashUtil.mixHash(this.titleSmall, result, 31);
        result = HashUtil.mixHash(this.bodyLarge, result, 31);
        result = HashUtil.mixHash(this.bodyMedium, result, 31);
        result = HashUtil.mixHash(this.bodySmall, result, 31);
        result = HashUtil.mixHash(this.labelLarge, result, 31);
        result = HashUtil.mixHash(this.labelMedium, result, 31);
        result = HashUtil.mixHash(this.labelSmall, result, 31);
        // The Emphasized slots follow in the same display-to-label order as the base slots above.
        result = HashUtil.mixHash(this.displayLargeEmphasized, result, 31);
        result = HashUtil.mixHash(this.displayMediumEmphasized, result, 31);
        result = HashUtil.mixHash(this.displaySmallEmphasized, result, 31);
        result = HashUtil.mixHash(this.headlineLargeEmphasized, result, 31);
        result = HashUtil.mixHash(this.headlineMediumEmphasized, result, 31);
        result = HashUtil.mixHash(this.headlineSmallEmphasized, result, 31);
        result = HashUtil.mixHash(this.titleLargeEmphasized, result, 31);
        result = HashUtil.mixHash(this.titleMediumEmphasized, result, 31);
        result = HashUtil.mixHash(this.titleSmallEmphasized, result, 31);
        result = HashUtil.mixHash(this.bodyLargeEmphasized, result, 31);
        result = HashUtil.mixHash(this.bodyMediumEmphasized, result, 31);
        result = HashUtil.mixHash(this.bodySmallEmphasized, result, 31);
        result = HashUtil.mixHash(this.labelLargeEmphasized, result, 31);
        result = HashUtil.mixHash(this.labelMediumEmphasized, result, 31);
        // The last slot is added rather than passed through mixHash, so it contributes its hash
        // without a further multiplication by 31.
        return this.labelSmallEmphasized.hashCode() + result;
    }

    /**
     * Lists all thirty slots in the same order as equals, each rendered through its own toString
     * by string concatenation, so a null slot prints as "null". The Emphasized entries come last.
     * On a default instance, each Emphasized entry shows the same text as its base entry.
     */
    public String toString() {
        return "Typography(displayLarge=" + this.displayLarge + ", displayMedium=" + this.displayMedium + ",displaySmall=" + this.displaySmall + ", headlineLarge=" + this.headlineLarge + ", headlineMedium=" + this.headlineMedium + ", headlineSmall=" + this.headlineSmall + ", titleLarge=" + this.titleLarge + ", titleMedium=" + this.titleMedium + ", titleSmall=" + this.titleSmall + ", bodyLarge=" + this.bodyLarge + ", bodyMedium=" + this.bodyMedium + ", bodySmall=" + this.bodySmall + ", labelLarge=" + this.labelLarge + ", labelMedium=" + this.labelMedium + ", labelSmall=" + this.labelSmall + ", displayLargeEmphasized=" + this.displayLargeEmphasized + ", displayMediumEmphasized=" + this.displayMediumEmphasized + ", displaySmallEmphasized=" + this.displaySmallEmphasized + ", headlineLargeEmphasized=" + this.headlineLargeEmphasized + ", headlineMediumEmphasized=" + this.headlineMediumEmphasized + ", headlineSmallEmphasized=" + this.headlineSmallEmphasized + ", titleLargeEmphasized=" + this.titleLargeEmphasized + ", titleMediumEmphasized=" + this.titleMediumEmphasized + ", titleSmallEmphasized=" + this.titleSmallEmphasized + ", bodyLargeEmphasized=" + this.bodyLargeEmphasized + ", bodyMediumEmphasized=" + this.bodyMediumEmphasized + ", bodySmallEmphasized=" + this.bodySmallEmphasized + ", labelLargeEmphasized=" + this.labelLargeEmphasized + ", labelMediumEmphasized=" + this.labelMediumEmphasized + ", labelSmallEmphasized=" + this.labelSmallEmphasized + ")";
    }
}
