/*
 * Passes an insets wrapper and a platform WindowInsets on to InsetsImplBase and adds nothing else.
 */
package unnamed;

import android.view.WindowInsets;

public class WindowInsetsImpl extends InsetsImplBase {

    public WindowInsetsImpl(InsetsWrapper insetsWrapper, WindowInsets windowInsets) {
        super(insetsWrapper, windowInsets);
    }

}
