/*
 * Function object that captures every argument for LayoutContent.render and replays them each time
 * it is invoked with a composer. Before the call it passes the stored flag words through mixBits.
 */
package unnamed;

/**
 * Holds fourteen fixed values, so repeated invokes render with identical inputs except for the
 * composer.
 */
public final class LayoutInvoker implements SuspendFunction2 {
    public final Callback0 callback;
    public final LayoutOptions options;
    public final Modifier modifier;
    public final SuspendFunction2 content;
    public final SuspendFunction2 placeholder;
    public final SuspendFunction2 fallback;
    public final Handler2 handler;
    public final long minWidth;
    public final long maxWidth;
    public final long minHeight;
    public final long maxHeight;
    public final LayoutFlags flags;
    /**
     * Both flag words are stored raw and transformed by ProxyHelper.mixBits on every invoke.
     */
    public final int flagsLow;
    public final int flagsHigh;

    public LayoutInvoker(Callback0 callback, LayoutOptions options, Modifier modifier, SuspendFunction2 content, SuspendFunction2 placeholder, SuspendFunction2 fallback, Handler2 handler,  long minWidth, long maxWidth, long minHeight, long maxHeight,  LayoutFlags flags, int flagsLow, int flagsHigh) {
        this.callback = callback;
        this.options = options;
        this.modifier = modifier;
        this.content = content;
        this.placeholder = placeholder;
        this.fallback = fallback;
        this.handler = handler;
        this.minWidth = minWidth;
        this.maxWidth = maxWidth;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
        this.flags = flags;
        this.flagsLow = flagsLow;
        this.flagsHigh = flagsHigh;
    }

    @Override
    public final Object invoke(Object composer, Object value) {
        final ComposerScope composerScope = (ComposerScope) composer;
        ((Integer) value).intValue();
        // flagsLow has its lowest bit forced on before mixing, so 4 becomes 5; flagsHigh is mixed
        // unchanged.
        int oldFlags2 = ProxyHelper.mixBits(flagsLow | 1);
        int changedFlags2 = ProxyHelper.mixBits(this.flagsHigh);
        // Every captured field goes to render in constructor order, with the composer cast to
        // ComposerScope; the call always returns UnitValue.
        LayoutContent.render(this.callback, this.options, this.modifier, this.content, this.placeholder, this.fallback, this.handler, this.minWidth, this.maxWidth, this.minHeight, this.maxHeight, this.flags, composerScope, oldFlags2, changedFlags2);
        return UnitValue.INSTANCE;
    }
}
