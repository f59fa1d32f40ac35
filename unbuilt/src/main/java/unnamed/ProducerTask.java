/*
 * Callback0 whose behaviour is chosen by kind, acting on or reading from one TaskOwner.
 */
package unnamed;

public final class ProducerTask implements Callback0 {
    public final byte kind;
    public final TaskOwner owner;

    public ProducerTask(TaskOwner owner, byte kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        TaskOwner owner = this.owner;
        // Kind 0 calls refresh and returns UnitValue; kind 1 wraps the owner's position; every
        // other kind wraps the coordinates transformed at 0L, or the fixed fallback when the
        // coordinates are null.
        switch (this.kind) {
            case 0:
                owner.refresh();
                return UnitValue.INSTANCE;
            case 1:
                return new TimestampValue(owner.position);
            default:
                CoordinateSource coordinates = (CoordinateSource) owner.coordinates.getValue();
                // Packed sentinel value used when no coordinates are available.
                long position = coordinates != null ? coordinates.transform(0L) : 9205357640488583168L;
                return new TimestampValue(position);
        }
    }
}
