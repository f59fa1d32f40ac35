/*
 * Wraps an Android KeyEvent so that equals, hashCode and toString follow the wrapped event.
 */
package unnamed;

import android.view.KeyEvent;

public final class KeyEventHolder {
    public final KeyEvent nativeKeyEvent;

    public KeyEventHolder(KeyEvent key) {
        this.nativeKeyEvent = key;
    }

    /**
     * Only another holder can be equal; a bare KeyEvent compares unequal even when it is the
     * wrapped one.
     */
    public final boolean equals(Object other) {
        if (other instanceof KeyEventHolder) {
            KeyEvent keyEvent = ((KeyEventHolder) other).nativeKeyEvent;
            if (Equality.areEqual(this.nativeKeyEvent, keyEvent)) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        return this.nativeKeyEvent.hashCode();
    }

    public final String toString() {
        return "KeyEvent(nativeKeyEvent=" + this.nativeKeyEvent + ")";
    }
}
