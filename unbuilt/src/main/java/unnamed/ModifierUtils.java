/*
 * Chains a ModifierNode, built from a factory and a boolean flag, onto an existing at0. The
 * two-argument overload passes false for the flag.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class ModifierUtils {
    public static final AtomicInteger counter = new AtomicInteger(0);

    public static final at0 applyModifier(final at0 $this$composed, final boolean inspectorInfo, final Continuation2 factory) {

        return $this$composed.chain(new ModifierNode(factory, inspectorInfo));
    }

    public static at0 applyModifier(at0 $this$composed, Continuation2 factory) {
        return applyModifier($this$composed, false, factory);
    }
}
