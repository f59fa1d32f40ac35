package unnamed;

/**
 * Value wrapper around one packed int, whose equality, hashing and text all come from that int
 * alone.
 */
public final class PointerKeyboardModifierSet {

    public final int packedValue;

    public PointerKeyboardModifierSet(int packedValue) {
        this.packedValue = packedValue;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof PointerKeyboardModifierSet)) {
            return false;
        }
        // Two sets are equal exactly when their packed ints match. Null or any other type gives
        // false.
        return this.packedValue == ((PointerKeyboardModifierSet) obj).packedValue;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.packedValue);
    }

    @Override
    public final String toString() {
        return HashUtil.format(this.packedValue, "PointerKeyboardModifiers(packedValue=", ")");
    }
}
