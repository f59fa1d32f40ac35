/*
 * Composes a text field's layout node and then its selection and cursor handles, as a function of
 * a composer and a change mask. When the composer reports nothing to run, the group is skipped.
 * Otherwise it builds a TextFieldMeasurePolicy from the captured fields, creates or reuses a
 * layout node, sets its measure policy, locals, key hash and modifier, and closes it. Handle
 * visibility then follows from the field state's handle mode, its layout anchor and the enabled
 * flag.
 */
package unnamed;

public final class CursorLayer implements SuspendFunction2 {
    public final SelectionState selectionState;
    public final TextFieldStateHolder fieldState;
    public final boolean enabled;
    public final FieldValue fieldValue;
    public final FieldStyle fieldStyle;
    public final Continuation2 onLayout;
    public final FieldLayoutState layoutState;
    public final FieldDensity density;
    public final FieldScrollState scrollState;
    public final FieldCallbacks callbacks;
    public final int flags;

    public CursorLayer(SelectionState selectionState, TextFieldStateHolder fieldState, boolean enabled, FieldValue fieldValue,
            FieldStyle fieldStyle, Continuation2 onLayout, FieldLayoutState layoutState, FieldDensity density,
            FieldScrollState scrollState, FieldCallbacks callbacks, int flags) {
        this.selectionState = selectionState;
        this.fieldState = fieldState;
        this.enabled = enabled;
        this.fieldValue = fieldValue;
        this.fieldStyle = fieldStyle;
        this.onLayout = onLayout;
        this.layoutState = layoutState;
        this.density = density;
        this.scrollState = scrollState;
        this.callbacks = callbacks;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object $composer, Object it) {
        ComposerScope $composer2 = (ComposerScope) $composer;
        int changed = (Integer) it;
        boolean showSelection = true;
        // shouldRun is false only when the low two bits are exactly 2, and shouldExecute then
        // decides whether to skip. Bit 0 is passed on separately as the forced flag.
        boolean shouldRun = (changed & 3) != 2;
        int forced = changed & 1;
        ComposerEngine composer = (ComposerEngine) $composer2;
        if (composer.shouldExecute(forced, shouldRun)) {
            TextFieldStateHolder state = this.fieldState;
            SelectionState selection = this.selectionState;
            TextFieldMeasurePolicy measurePolicy = new TextFieldMeasurePolicy(state, selection, fieldValue, this.fieldStyle,
                    onLayout, this.layoutState, density, scrollState, callbacks, this.flags);
            int keyHash = Long.hashCode(composer.compoundKeyHash);
            LocalsMap locals = composer.currentLocals();
            ModifierValue modifier = ModifierMaterializer.materialize(composer, EmptyModifier.INSTANCE);
            composer.startReusableNode();
            // While inserting, a fresh layout node is created. Otherwise the existing node at this
            // position is reused, and the setters below update it in place.
            if (composer.inserting) {
                composer.createNode(NodeConstructors.LAYOUT_NODE);
            } else {
                composer.useNode();
            }
            NodeUpdater.set(composer, NodeSetters.SET_MEASURE_POLICY, measurePolicy);
            NodeUpdater.set(composer, NodeSetters.SET_LOCALS, locals);
            Integer boxedHash = keyHash;
            NodeUpdater.set(composer, NodeSetters.SET_KEY_HASH, boxedHash);
            NodeUpdater.reconcile(composer);
            NodeUpdater.set(composer, NodeSetters.SET_MODIFIER, modifier);
            // Closes the node opened by startReusableNode before the handle composables run.
            composer.end(true);
            HandleMode mode = state.getHandleMode();
            HandleMode none = HandleMode.None;
            boolean enabled = this.enabled;
            // selection handles only show for an attached layout while enabled
            if (mode != none && state.getLayoutAnchor() != null) {
                LayoutAnchor anchor = state.getLayoutAnchor();
                // With a handle mode set and an anchor present, handles still hide if the anchor
                // is detached or the field is disabled. For example, Cursor mode with an attached
                // anchor on an enabled field leaves showSelection true.
                if (!anchor.isAttached() || !enabled) {
                    showSelection = false;
                }
            } else {
                showSelection = false;
            }
            // Called on both branches with the computed flag, so the selection-handle group is
            // always composed.
            TextFieldHandles.selectionHandles(selection, showSelection, composer, 0);
            // The cursor handle appears only in Cursor mode on an enabled field. Each branch opens
            // a replace group with its own key, and the else branch leaves its group empty.
            if (state.getHandleMode() == HandleMode.Cursor && enabled) {
                composer.startReplaceGroup(-713510518);
                TextFieldHandles.cursorHandle(selection, composer, 0);
                composer.end(false);
            } else {
                composer.startReplaceGroup(-713433638);
                composer.end(false);
            }
        } else {
            // Nothing needs to run, so the group keeps its previous composition.
            composer.skipToGroupEnd();
        }
        return UnitValue.value;
    }
}
