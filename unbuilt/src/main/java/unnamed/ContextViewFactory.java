/*
 * Four-argument factory that casts its arguments in order and builds a ContextView from them.
 */
package unnamed;

import android.content.Context;

public final class ContextViewFactory implements QuadFunction {
    @Override
    public final Object create(Object p1, Object p2, Object p3, Object p4) {
        return new ContextView((ValueFlow) p1, (Context) p2, (ViewHost) p3, (SuspendCont) p4);
    }
}
