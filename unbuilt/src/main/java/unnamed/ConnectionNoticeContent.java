/*
 * Renders a connection notice through a Composer, with the byte kind choosing the body. Kind 0
 * emits a layout node in a spaced column holding the title, six fixed hint labels and, when
 * present, the subtitle. Any other kind forwards the title and subtitle to PreviewInvoker. Both
 * branches first test the changed-flags argument and skip the group when shouldExecute says no
 * work is needed.
 */
package unnamed;

import androidx.compose.ui.tooling.PreviewActivity;

public final class ConnectionNoticeContent implements SuspendFunction2 {
    public final byte kind;
    public final String $title;
    public final String $subtitle;

    public ConnectionNoticeContent(String title, String subtitle, byte kind) {
        this.kind = kind;
        this.$title = title;
        this.$subtitle = subtitle;
    }


    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0: {
                ComposerScope composerScope = (ComposerScope) obj;
                int changedFlags = (Integer) obj2;
                // Only the low two bits matter here: shouldRun is false only when they equal 2.
                // For example, flags 6 give 6 & 3 = 2 and shouldRun false, while flags 7 give 3
                // and true.
                boolean shouldRun = (changedFlags & 3) != 2;
                // Bit 0 goes separately to shouldExecute as the force argument.
                int forceFlag = changedFlags & 1;
                Composer composer = (Composer) composerScope;
                if (composer.shouldExecute(forceFlag, shouldRun)) {
                    // Column node holding the title, the hint lines and the optional subtitle
                    ColumnPolicy policy = ColumnLayouts.columnPolicy(new SpacedArrangement(6.0F, new AlignmentFunction((byte) 0)), UiConstants.START, composer, 6);
                    // The key hash is read before the node starts so that it can be stored on that
                    // node by the setters below.
                    int keyHash = Long.hashCode(composer.compositeKeyHash);
                    LocalMap locals = composer.getCurrentLocals();
                    EmptyModifier emptyModifier = EmptyModifier.INSTANCE;
                    Modifier modifier = CloseUtils.materialize(composer, emptyModifier);
                    composer.startNode();
                    // A fresh node is created only while inserting; on recomposition the existing
                    // node is reused and only updated by the setters that follow.
                    if (composer.inserting) {
                        composer.createNode(NodeConstructors.LAYOUT_NODE);
                    } else {
                        composer.useNode();
                    }
                    NodeUpdater.set(composer, UiConstants.SET_MEASURE_POLICY, policy);
                    NodeUpdater.set(composer, UiConstants.SET_LOCALS, locals);
                    Integer keyHashValue = keyHash;
                    NodeUpdater.set(composer, UiConstants.SET_KEY_HASH, keyHashValue);
                    NodeUpdater.updateKeyHash(composer);
                    NodeUpdater.set(composer, UiConstants.SET_MODIFIER, modifier);
                    String title = this.$title;
                    // The StringActions object is rebuilt only when the title differs from the
                    // last composition or nothing has been remembered yet (EMPTY). It is then
                    // stored so later passes reuse it.
                    boolean titleChanged = composer.changed(title);
                    Object titleAction = composer.rememberedValue();
                    if (titleChanged || titleAction == ComposerMarkers.EMPTY) {
                        titleAction = new StringActions(title, (byte) 8);
                        composer.updateRememberedValue(titleAction);
                    }
                    // Only the title label receives a modifier, built from the remembered action;
                    // the fixed labels below pass null.
                    TextLabels.label(title, ModifierUtils.applyModifier(emptyModifier, false, (Continuation2) titleAction), 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262140);
                    TextLabels.label("\u5f00\u542f\u901a\u77e5\u4ee5\u4fbf\u67e5\u770b\u8fde\u63a5\u72b6\u6001", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142);
                    TextLabels.label("\u8bf7\u5728\u7cfb\u7edf\u8bbe\u7f6e\u5141\u8bb8\u81ea\u542f\u52a8\u4e0e\u5173\u8054\u542f\u52a8", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142);
                    TextLabels.label("\u53bb\u8bbe\u7f6e\u653e\u884c\u540e\u53f0\u8fd0\u884c", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142);
                    TextLabels.label("\u8bf7\u5728\u7cfb\u7edf\u8bbe\u7f6e\u9501\u5b9a\u672c\u5e94\u7528\u540e\u53f0", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142);
                    TextLabels.label("\u672a\u9501\u5b9a\u65f6\u8fde\u63a5\u53ef\u80fd\u88ab\u7cfb\u7edf\u6e05\u7406", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142);
                    TextLabels.label("\u65e0\u7535\u6c60\u4f18\u5316\u5ffd\u7565\u4ecd\u53ef\u5c1d\u8bd5\u8fde\u63a5", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142);
                    String subtitle = this.$subtitle;
                    // Each branch opens a group under its own key, so adding or removing the
                    // subtitle swaps one group for the other instead of shifting the positions of
                    // later content.
                    if (subtitle != null) {
                        composer.startGroup(-35336182);
                        TextLabels.label(subtitle, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                    } else {
                        composer.startGroup(-1101498911);
                    }
                    // The first call closes the conditional group. The second, passing true,
                    // closes the node level opened by startNode, so the calls run innermost first.
                    composer.endGroup(false);
                    composer.endGroup(true);
                } else {
                    // When skipped, the composer jumps past this group and leaves the column
                    // emitted earlier untouched.
                    composer.skipToGroupEnd();
                }
                return UnitValue.INSTANCE;
            }
            // Reached for every kind other than 0.
            default: {
                ComposerScope composerScope2 = (ComposerScope) obj;
                int changedFlags2 = (Integer) obj2;
                int previewFlag = PreviewActivity.f;
                boolean shouldRun2 = (changedFlags2 & 3) != 2;
                int forceFlag2 = 1 & changedFlags2;
                Composer composer2 = (Composer) composerScope2;
                if (composer2.shouldExecute(forceFlag2, shouldRun2)) {
                    Object[] objArr = new Object[0];
                    // Title and subtitle pass through unchanged, with an empty extra-argument
                    // array.
                    PreviewInvoker.invokeComposable(this.$title, this.$subtitle, composer2, objArr);
                } else {
                    composer2.skipToGroupEnd();
                }
                return UnitValue.INSTANCE;
            }
        }
    }
}
