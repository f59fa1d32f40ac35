package unnamed;

/**
 * Snapshot that allows only reads and is reference-counted from 1. acquire and release adjust the
 * count, and when the count reaches zero the snapshot closes and releases its pinning. dispose
 * acts only once: it drops the creator's reference, then releases pinned state under the shared
 * snapshot lock.
 */
public final class ReadOnlySnapshot extends SnapshotBase {
    public final Continuation2 readObserver;
    public int refCount;

    public ReadOnlySnapshot(long id, InvalidIdSet invalid, Continuation2 readObserver) {
        super(id, invalid);
        this.readObserver = readObserver;
        this.refCount = 1;
    }

    @Override
    public final void dispose() {
        if (this.disposed) {
            return;
        }
        // Release runs before the disposed flag is set, and the flag makes any later dispose
        // return early without decrementing again.
        release();
        this.disposed = true;
        synchronized (Snapshots.LOCK) {
            releasePinnedLocked();
        }
    }

    @Override
    public final Continuation2 getReadObserver() {
        return this.readObserver;
    }

    @Override
    public final boolean isReadOnly() {
        return true;
    }

    @Override
    public final Continuation2 getParent() {
        return null;
    }

    @Override
    public final void acquire() {
        this.refCount++;
    }

    @Override
    public final void release() {
        int i = this.refCount - 1;
        this.refCount = i;
        if (i == 0) {
            closeAndReleasePinning();
        }
    }

    @Override
    public final void onObjectsInitialized() {
    }

    @Override
    public final void recordModified(Flagged flagged) {
        SnapshotCallback emptyCallback = Snapshots.EMPTY_CALLBACK;
        // Any attempt to write fails with IllegalStateException.
        throw new IllegalStateException("Cannot modify a state object in a read-only snapshot");
    }

    @Override
    public final SnapshotBase takeNestedSnapshot(Continuation2 observer) {
        Snapshots.validateOpen(this);
        // The nested snapshot shares this id and invalid set, and merges the new observer with
        // this snapshot's read observer; validateOpen checks this snapshot first.
        return new NestedReadOnlySnapshot(this.id, this.invalid, Snapshots.mergeObservers(observer, this.readObserver, true), this);
    }
}
