/*
 * Value wrapper around one string key. It is equal and hashed by that string, and prints as
 * OpaqueKey(key=...).
 */
package unnamed;

public final class OpaqueKey {
    public final String key;

    public OpaqueKey(String str) {
        this.key = str;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OpaqueKey)) {
            return false;
        }
        // A null key makes equals and hashCode throw.
        return this.key.equals(((OpaqueKey) obj).key);
    }

    public int hashCode() {
        return this.key.hashCode();
    }

    public String toString() {
        return Bits.concat("OpaqueKey(key=", this.key, ")");
    }
}
