package unnamed;

/**
 * Source of values keyed by long positions, available from its timestamp onward.
 */
public interface TimedSource {
    default boolean isAvailable(long j) {
        // The check is inclusive: with timestamp 100, j = 100 is available and 99 is not.
        return j >= getTimestamp();
    }

    boolean isEmpty();

    Object getValueAt(long j);

    long getTimestamp();

    PooledStore getRange();

    Object getCurrent();

    Slot getItemAt(long j);
}
