// Stand-in of the sing-box core's libbox binding (io.nekohasekai.libbox), written for this
// project from the app's call sites. It is not the real core and carries no proxy engine.
package io.nekohasekai.libbox;

/** A string sequence; the app implements it and reads the ones this package hands out. */
public interface StringIterator {
    int len();

    boolean hasNext();

    String next();
}
