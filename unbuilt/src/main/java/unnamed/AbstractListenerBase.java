/*
 * Declares an empty abstract base that implements Listener and adds no members.
 */
package unnamed;

public abstract class AbstractListenerBase implements Listener {}
