/*
 * Two-argument callback that renders through ComposableRenderer.render, using the captured state,
 * provider, config and modifier on the Frame it receives.
 */
package unnamed;

public final class ComposableInvoker implements BiCallback {
    public final StateBox state;
    public final Callback0 provider;
    public final ConfigBox config;
    public final ModifierBox modifier;
    public final int changedFlags;
    public final byte defaultsMask;

    public ComposableInvoker(StateBox state, Callback0 provider, ConfigBox config, ModifierBox modifier, int i, int i2) {
        this.state = state;
        this.provider = provider;
        this.config = config;
        this.modifier = modifier;
        this.changedFlags = i;
        // Only the low 8 bits of i2 survive the byte cast.
        this.defaultsMask = (byte) i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Frame frame = (Frame) obj;
        ((Integer) obj2).getClass();
        // Sets bit 0 of the captured flags before ProxyHelper.mixBits transforms them.
        int mixBits = ProxyHelper.mixBits(changedFlags | 1);
        ComposableRenderer.render(state, provider, config, modifier, frame, mixBits, defaultsMask);
        return UnitResult.INSTANCE;
    }
}
