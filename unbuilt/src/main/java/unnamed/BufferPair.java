/*
 * Holds a pair of Dispatcher2 instances, one inbound and one outbound.
 */
package unnamed;

public final class BufferPair {
    public final Dispatcher2 inbound = new Dispatcher2();
    public final Dispatcher2 outbound = new Dispatcher2();
}
