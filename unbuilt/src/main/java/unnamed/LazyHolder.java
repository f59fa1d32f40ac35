/*
 * Keeps a fixed parent with a loader and a lazy value in volatile fields, so writes from one
 * thread are visible to others.
 */
package unnamed;

public final class LazyHolder {
    public final HolderParent parent;
    public volatile ProfileStore loader;
    public volatile LazyRef lazyValue;

    public LazyHolder(HolderParent parent) {
        this.parent = parent;
    }
}
