/*
 * Lookup table indexed by KeyType ordinal that gives ordinal 4 the switch case 1 and leaves every
 * other ordinal at 0.
 */
package unnamed;

public abstract class KeySwitchMap {
    public static final int[] $SwitchMap$unnamed$KeyType;

    static {
        int[] map = new int[KeyType.values().length];
        // Ordinal 4 maps to switch case 1.
        try {
            map[4] = 1;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$unnamed$KeyType = map;
    }
}
