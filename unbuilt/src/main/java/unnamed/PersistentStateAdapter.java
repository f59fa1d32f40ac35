/*
 * Describes a PersistentStateNode by its StateSource: create builds a node holding the source, and
 * update rewrites an existing node's source in place. equals and hashCode depend only on the
 * source, so two adapters with equal sources compare equal.
 */
package unnamed;

final class PersistentStateAdapter extends SnapshotSpec {
    public final StateSource source;

    public PersistentStateAdapter(StateSource source) {
        this.source = source;
    }

    @Override
    public final SnapshotNode create() {
        PersistentStateNode node = new PersistentStateNode();
        node.source = this.source;
        return node;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        PersistentStateAdapter other = obj instanceof PersistentStateAdapter ? (PersistentStateAdapter) obj : null;
        return other != null && CoroutinesKt.areEqual(this.source, other.source);
    }

    /**
     * The cast throws ClassCastException for any node that is not a PersistentStateNode.
     */
    @Override
    public final void update(SnapshotNode node) {
        ((PersistentStateNode) node).source = this.source;
    }

    @Override
    public final int hashCode() {
        int hash = this.source.hashCode() * 31;
        return Boolean.hashCode(false) + hash;
    }
}
