/*
 * Computes a value once, on the first getValue, under a lock, and then caches it for all threads.
 */
package unnamed;

import java.io.Serializable;

public final class SynchronizedLazy implements LazyValue, Serializable {
    public final Object lock;
    public volatile Object value;

    public Callback0 initializer;

    public SynchronizedLazy(Callback0 initializer) {

        this.initializer = initializer;
        this.value = LockRegistry.UNINITIALIZED;
        this.lock = this;
    }

    @Override
    public final Object getValue() {
        Object value;
        // Double-checked: the volatile read returns a ready value without locking, and the second
        // read inside synchronized stops two threads from both running the initializer.
        Object origValue = this.value;
        if (origValue != LockRegistry.UNINITIALIZED) {
            return origValue;
        } else {
            Object lock = this.lock;
            synchronized (lock) {
                value = this.value;
                if (value == LockRegistry.UNINITIALIZED) {
                    Callback0 initializer = this.initializer;
                    value = initializer.invoke();
                    this.value = value;
                    // Dropping the initializer lets whatever it references be collected; if invoke
                    // throws, value stays UNINITIALIZED and the next call runs it again.
                    this.initializer = null;
                }

                return value;
            }
        }
    }

    @Override
    public final String toString() {
        // Reports the uninitialized state without triggering the computation.
        return this.value != LockRegistry.UNINITIALIZED ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
    }

}
