package unnamed;

/**
 * Snapshot spec whose apply clears the signal on the given node by setting it to null. All
 * instances compare equal and share hash 0, which keeps hashing consistent with equals.
 */
final class NullSignalEffect extends SnapshotSpec {
    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof NullSignalEffect);
    }

    @Override
    public final void apply(LayoutNode2 node) {
        ((SignalNode) node).setSignal(null);
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    public NullSignalEffect() {}
}
