/*
 * Adapts a CharSequence to java.text.CharacterIterator over positions 0 to end, using one mutable
 * cursor. Moves that step outside that range return CharacterIterator.DONE (char 65535).
 */
package unnamed;

import java.text.CharacterIterator;

public final class CharSequenceIterator implements CharacterIterator {
    public final CharSequence text;
    /**
     * Exclusive upper bound: only chars before it are read, even if the sequence is longer.
     */
    public final int end;
    public int index;

    public CharSequenceIterator(CharSequence text, int end) {
        this.text = text;
        this.end = end;
        this.index = 0;
    }

    /**
     * The copy is shallow: it gets its own cursor but shares the same text.
     */
    @Override
    public final Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException unused) {
            throw new InternalError();
        }
    }

    @Override
    public final char current() {
        int i = this.end;
        int i2 = this.index;
        // The cursor may rest at end, where DONE is reported instead of reading past the range.
        if (i2 == i) {
            return (char) 65535;
        }
        return this.text.charAt(i2);
    }

    @Override
    public final char first() {
        this.index = 0;
        return current();
    }

    @Override
    public final int getBeginIndex() {
        return 0;
    }

    @Override
    public final int getEndIndex() {
        return this.end;
    }

    @Override
    public final int getIndex() {
        return this.index;
    }

    @Override
    public final char last() {
        int i = this.end;
        // With end 0 there is no last character, so the cursor is placed at 0 and DONE is
        // returned.
        if (i == 0) {
            this.index = i;
            return (char) 65535;
        }
        int i2 = i - 1;
        this.index = i2;
        return this.text.charAt(i2);
    }

    @Override
    public final char next() {
        int i = this.index + 1;
        this.index = i;
        int i2 = this.end;
        // Stepping past the last character pins the cursor at end. With end 3 and index 2, next()
        // leaves index at 3 and returns DONE, and further calls stay there.
        if (i >= i2) {
            this.index = i2;
            return (char) 65535;
        }
        return this.text.charAt(i);
    }

    @Override
    public final char previous() {
        int i = this.index;
        // At index 0, previous() returns DONE without moving the cursor.
        if (i <= 0) {
            return (char) 65535;
        }
        int i2 = i - 1;
        this.index = i2;
        return this.text.charAt(i2);
    }

    @Override
    public final char setIndex(int i) {
        // Accepts 0 to end inclusive. Anything else goes to Log2.fail, and the 0 after it is
        // returned only if that call returns.
        if (i <= this.end && i >= 0) {
            this.index = i;
            return current();
        }
        Log2.fail("invalid position");
        return (char) 0;
    }
}
