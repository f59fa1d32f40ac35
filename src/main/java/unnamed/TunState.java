package unnamed;

/**
 * The libbox session slots of LibboxController: the generation that a stop bumps, the command
 * server, the platform interface and the TUN descriptor. Read and written under lock.
 */
public final class TunState {
    public final Object lock = new Object();
    public int generation;
    public Object server;
    public Object platformInterface;
    public Object fd;

    /** Whether no stop has bumped the generation past the given one. */
    public boolean isCurrent(int generation) {
        synchronized (lock) {
            return this.generation == generation;
        }
    }
}
