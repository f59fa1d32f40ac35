/*
 * One class stands in for several small keys and selectors, told apart only by the $tag byte,
 * which decides what toString prints. Its Selector methods ignore the tag: pickLast always returns
 * fallback, pickByOffset chooses by the sign of the key, and priority and fallback index are both
 * 0.
 */
package unnamed;

import android.app.Application;
import android.os.Bundle;

public class TaggedKey implements Selector {
    public static TaggedKey instance;
    public final byte $tag;

    /**
     * The owner argument is not used; this constructor always yields tag 10, which prints through
     * Object.toString.
     */
    public TaggedKey(ContextHolder owner) {
        this.$tag = (byte) 10;
    }

    public TaggedKey(byte $tag) {
        this.$tag = $tag;
    }

    @Override
    public Slot pickLast(long decorated, Slot forward, Slot backward, Slot fallback) {
        return fallback;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public int getFallbackIndex() {
        return 0;
    }

    @Override
    public Slot pickByOffset(long key, Slot forward, Slot backward, Slot fallback) {
        // Zero counts as non-negative, so a key of 0 returns backward.
        return key < 0 ? forward : backward;
    }

    /**
     * Returns false for any input, including null.
     */
    public boolean matchesNothing(CharSequence entryList) {
        return false;
    }

    @Override
    public String toString() {
        // Tags 0, 1, 14 and 15 build "CreationExtras.Key@" plus the hex of hashCode() and a class
        // simple name in angle brackets. Tags 3, 4 and 6 return fixed strings, and every other tag
        // falls back to Object.toString.
        switch (this.$tag) {
            case 0:
                StringBuilder sb = new StringBuilder("CreationExtras.Key@");
                int hashCode = hashCode();
                ModelKt.checkRadix(16);
                // Integer.toString keeps the minus sign, so a hashCode of -255 prints as "-ff"
                // rather than in an unsigned form.
                String hexString = Integer.toString(hashCode, 16);
                hexString.getClass();
                sb.append(hexString);
                sb.append("<");
                sb.append(ClassRef.of(ViewModelRef.class).simpleName());
                sb.append(">");
                return sb.toString();
            case 1:
                StringBuilder sb2 = new StringBuilder("CreationExtras.Key@");
                int hashCode2 = hashCode();
                ModelKt.checkRadix(16);
                String hexString2 = Integer.toString(hashCode2, 16);
                hexString2.getClass();
                sb2.append(hexString2);
                sb2.append("<");
                sb2.append(ClassRef.of(Bundle.class).simpleName());
                sb2.append(">");
                return sb2.toString();
            case 2:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            default:
                return super.toString();
            case 3:
                return "SharingStarted.Eagerly";
            case 4:
                return "SharingStarted.Lazily";
            case 6:
                return "ReusedSlotId";
            case 14:
                StringBuilder sb3 = new StringBuilder("CreationExtras.Key@");
                int hashCode3 = hashCode();
                ModelKt.checkRadix(16);
                String hexString3 = Integer.toString(hashCode3, 16);
                hexString3.getClass();
                sb3.append(hexString3);
                sb3.append("<");
                sb3.append(ClassRef.of(Application.class).simpleName());
                sb3.append(">");
                return sb3.toString();
            case 15:
                StringBuilder sb4 = new StringBuilder("CreationExtras.Key@");
                int hashCode4 = hashCode();
                ModelKt.checkRadix(16);
                String hexString4 = Integer.toString(hashCode4, 16);
                hexString4.getClass();
                sb4.append(hexString4);
                sb4.append("<");
                sb4.append(ClassRef.of(String.class).simpleName());
                sb4.append(">");
                return sb4.toString();
        }
    }
}
