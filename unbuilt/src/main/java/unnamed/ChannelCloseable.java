/*
 * Closing sends one Unit value into a signal channel created with this object, so a receiver on
 * that channel learns of the close.
 */
package unnamed;

public final class ChannelCloseable implements ResourceHandle {
    public final SignalChannel channel = CloseUtils.createChannel(0, 7, null);

    @Override
    public final void close() {
        this.channel.offer(UnitValue.INSTANCE);
    }
}
