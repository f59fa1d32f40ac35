/*
 * Captures the arguments of a RouteSelector.render call so the call can be run later as a
 * two-argument function of a composer scope and an Integer.
 */
package unnamed;

public final class ComposableInvoker2 implements SuspendFunction2 {
    public final SelectionState $content;
    public final boolean $enabled;
    public final ModifierState $modifier;
    public final int $$changed;

    public ComposableInvoker2(boolean z, ModifierState modifierState, SelectionState selectionState, int i) {
        this.$enabled = z;
        this.$modifier = modifierState;
        this.$content = selectionState;
        this.$$changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ComposerScope composerScope;
        int iMixBits;
        composerScope = ((ComposerScope) obj);
        ((Integer) obj2).getClass();
        // Sets bit 0 of the stored change mask before mixing, and the mixed value becomes render's
        // last argument.
        iMixBits = ProxyHelper.mixBits(this.$$changed | 1);
        RouteSelector.render(this.$enabled, this.$modifier, this.$content, composerScope, iMixBits);
        return UnitValue.value;
    }
}
