/*
 * Holds up to six captured values and a change mask, and forwards them on invoke to one of three
 * composable calls chosen by kind. Each constructor sets kind and stores its arguments in a fixed
 * set of capture slots. invoke reads the same slots back, casts them to that kind's parameter
 * types and passes the composer and a mixed mask along. The slot layout of each constructor and
 * its branch in invoke must change together, or the casts fail or arguments arrive in the wrong
 * order.
 */
package unnamed;

public final class CapturedLambda implements SuspendFunction2 {
    public final Object capture0;
    public final Object capture1;
    public final Object capture2;
    public final Object capture3;
    public final Object capture4;
    public final Object capture5;
    /**
     * Mask given at construction; invoke never passes it on raw, only after ProxyHelper.mixBits.
     */
    public final int changed;
    public final byte kind;

    /**
     * Kind 0 keeps its arguments in order: onClick in capture0 through onShowQr in capture5.
     */
    public CapturedLambda(Content onClick, Object obj, Boolean termHighlight, Object fontFamily, Object onTogglePin, Object onShowQr, int i) {
        this.kind = 0;
        this.capture0 = onClick;
        this.capture1 = obj;
        this.capture2 = termHighlight;
        this.capture3 = fontFamily;
        this.capture4 = onTogglePin;
        this.capture5 = onShowQr;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        byte b = this.kind;
        Object obj3 = this.capture5;
        Object obj4 = this.capture4;
        Object obj5 = this.capture3;
        Object obj6 = this.capture2;
        Object obj7 = this.capture1;
        Object obj8 = Unit.INSTANCE;
        int i = this.changed;
        Object obj9 = this.capture0;
        switch (b) {
            case 0:
                Content content = (Content) obj9;
                Boolean bool = (Boolean) obj6;
                ComposerScope composerScope = (ComposerScope) obj;
                ((Integer) obj2).getClass();
                // Kind 0 mixes the stored mask and then sets its low bit before passing it to
                // Content.render.
                int mixBits = ProxyHelper.mixBits(i) | 1;
                content.render(obj7, bool, obj5, obj4, obj3, composerScope, mixBits);
                return obj8;
            case 1:
                Modifier modifier = (Modifier) obj7;
                HorizontalBias alignment = (HorizontalBias) obj5;
                Placement contentScale = (Placement) obj4;
                VerticalBias contentAlignment = (VerticalBias) obj3;
                InterfaceIndexes alpha = (InterfaceIndexes) obj6;
                Content content2 = (Content) obj9;
                ComposerScope composerScope2 = (ComposerScope) obj;
                ((Integer) obj2).getClass();
                // For kinds 1 and 2, the low bit is set on the stored mask before it is mixed.
                int mixBits2 = ProxyHelper.mixBits(i | 1);
                LinkUtilsKt.ContentLayout(modifier, alignment, contentScale, contentAlignment, alpha, content2, composerScope2, mixBits2);
                return obj8;
            default:
                UiState state = (UiState) obj9;
                String name = (String) obj7;
                String detail = (String) obj5;
                Callback0 onEdit = (Callback0) obj4;
                Callback0 onDelete = (Callback0) obj3;
                Callback0 onSetActive = (Callback0) obj6;
                ComposerScope composerScope3 = (ComposerScope) obj;
                ((Integer) obj2).getClass();
                int mixBits3 = ProxyHelper.mixBits(i | 1);
                SubscriptionScreens.NodeRow(state, name, detail, onEdit, onDelete, onSetActive, composerScope3, mixBits3);
                return obj8;
        }
    }

    /**
     * Kind 2 stores onSetActive in capture2 rather than capture5, and the default branch of invoke
     * reads it from there.
     */
    public CapturedLambda(UiState state, String name, String detail, Callback0 onEdit, Callback0 onDelete, Callback0 onSetActive, int i) {
        this.kind = 2;
        this.capture0 = state;
        this.capture1 = name;
        this.capture3 = detail;
        this.capture4 = onEdit;
        this.capture5 = onDelete;
        this.capture2 = onSetActive;
        this.changed = i;
    }

    /**
     * Kind 1 stores content in capture0 and alpha in capture2, matching the casts in case 1 of
     * invoke.
     */
    public CapturedLambda(Modifier modifier, HorizontalBias alignment, Placement contentScale, VerticalBias contentAlignment, InterfaceIndexes alpha, Content content, int i) {
        this.kind = 1;
        this.capture1 = modifier;
        this.capture3 = alignment;
        this.capture4 = contentScale;
        this.capture5 = contentAlignment;
        this.capture2 = alpha;
        this.capture0 = content;
        this.changed = i;
    }
}
