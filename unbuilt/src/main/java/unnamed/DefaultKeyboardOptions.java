/*
 * Singleton keyboard-options value with every setting unspecified. Every instance is equal to
 * every other, hashCode is computed only from constants, and toString spells out the default field
 * values.
 */
package unnamed;

public final class DefaultKeyboardOptions {
    public static final DefaultKeyboardOptions INSTANCE = new DefaultKeyboardOptions();

    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof DefaultKeyboardOptions);
    }

    @Override
    public final int hashCode() {
        // Built from constants alone, so every instance hashes alike, in line with equals treating
        // them all as equal.
        return Bits.mixInt(-1, Bits.mixInt(0, Integer.hashCode(-1) * 961, 31), 29791);
    }

    @Override
    public final String toString() {
        return Bits.concat("KeyboardOptions(capitalization=Unspecified, autoCorrectEnabled=null, keyboardType=", FocusTraversal.keyboardTypeName(0), ", imeAction=Unspecified, platformImeOptions=nullshowKeyboardOnFocus=null, hintLocales=null)");
    }
}
