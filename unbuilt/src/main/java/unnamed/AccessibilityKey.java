/*
 * Pairs a display name with a two-argument merge policy and a boolean flag. The constructors chain
 * so that each path ends in the two-argument one. The name-only form gets a TypedReducer built
 * with variant 2 as its policy.
 */
package unnamed;

public final class AccessibilityKey {
    public final String name;
    public final Function2 mergePolicy;
    public boolean accessibilityFlag;

    public AccessibilityKey(String name) {
        this(name, new TypedReducer((byte) 2));
    }

    public final String toString() {
        return "AccessibilityKey: " + this.name;
    }

    public AccessibilityKey(String name, Function2 mergePolicy) {
        this.name = name;
        this.mergePolicy = mergePolicy;
    }

    public AccessibilityKey(int tag, String name) {
        this(name);
        this.accessibilityFlag = true;
    }

    public AccessibilityKey(String name, boolean accessibilityFlag, Function2 mergePolicy) {
        this(name, mergePolicy);
        this.accessibilityFlag = accessibilityFlag;
    }
}
