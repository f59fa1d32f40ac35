/*
 * Composable body that hands its stored content, modifier and long value to a drawing call chosen
 * by kind. Kind 0 draws an indicator; any other value draws a drawer.
 */
package unnamed;

public final class DrawerContentLambda implements SuspendFunction2 {
    public final byte kind;
    public final Object content;
    public final Modifier anchor;
    public final long tonality;

    public DrawerContentLambda(Object content, Modifier anchor, long tonality, int flags, byte kind) {
        this.kind = kind;
        this.content = content;
        this.anchor = anchor;
        this.tonality = tonality;
    }


    @Override
    public final Object invoke(Object obj, Object obj2) {

        UnitValue unitValue = UnitValue.INSTANCE;
        switch (this.kind) {
            case 0: {
                // content must be an IndicatorContent for kind 0 and a DrawerContent otherwise, or
                // this cast throws ClassCastException.
                IndicatorContent receiver = (IndicatorContent) this.content;
                ComposerScope composerScope = (ComposerScope) obj;
                ((Integer) obj2).getClass();

                int flags = ChangedFlags.update(1);
                Modifier modifier = this.anchor;
                long j = this.tonality;
                Indicators.drawIndicator(receiver, modifier, j, composerScope, flags);
                return unitValue;
            }

            default: {
                DrawerContent receiver = (DrawerContent) this.content;
                ComposerScope composerScope = (ComposerScope) obj;
                ((Integer) obj2).getClass();

                int flags = ChangedFlags.update(433);
                Modifier modifier = this.anchor;
                long j = this.tonality;
                DrawerViews.drawDrawer(receiver, modifier, j, composerScope, flags);
                return unitValue;
            }
        }
    }


}
