/*
 * Defines two ValueKind constants, DEFAULT and FALLBACK, each built with the same byte passed to
 * the ClipboardResult constructor.
 */
package unnamed;

public final class ValueKind extends ClipboardResult {
    public static final ValueKind DEFAULT = new ValueKind((byte) 23);
    public static final ValueKind FALLBACK = new ValueKind((byte) 23);

    public ValueKind(byte b) {
        super(b);
    }
}
