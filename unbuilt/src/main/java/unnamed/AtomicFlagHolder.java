/*
 * Stores bit flags in one atomic integer. hasFlag tests whether any bit of a mask is set, and
 * setFlag ORs the mask in with a compare-and-set retry loop.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AtomicFlagHolder implements Flagged {
    public final AtomicInt flags = new AtomicInt(0);

    public final boolean hasFlag(int mask) {
        return (flags.get() & mask) != 0;
    }

    public final void setFlag(int mask) {
        while (true) {
            AtomicInteger atomicInt = flags;
            int currentFlags = atomicInt.get();
            // Returns at once if any bit of the mask is already set, without writing anything.
            if ((currentFlags & mask) != 0) {
                return;
            }
            if (atomicInt.compareAndSet(currentFlags, currentFlags | mask)) {
                return;
            }
        }
    }
}
