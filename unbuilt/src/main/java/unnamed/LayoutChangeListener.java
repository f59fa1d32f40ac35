/*
 * Listener extending BaseListener with one callback that takes a Region2.
 */
package unnamed;

public interface LayoutChangeListener extends BaseListener {
    void onLayoutChanged(Region2 region);
}
