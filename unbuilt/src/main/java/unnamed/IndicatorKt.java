/*
 * Composable helpers for an indicator. drawIndicator remembers an IndicatorAction for the scope,
 * applies it to the modifier and draws IndicatorContent at an offset. drawBackground paints a
 * fixed-size area behind its modifier in the current content color. Both open a restart group,
 * skip their body when shouldExecute says so, and register an update block so the function can
 * rerun on its own.
 */
package unnamed;

public abstract class IndicatorKt {

    /**
     * 50 divided by 2.4142137 is about 20.71; drawBackground sizes with this value and 25.
     */
    public static final float indicatorSize = 25.0F * 2.0F / 2.4142137F;

    public static final void drawIndicator(IndicatorHost scope, ModifierChain modifier, long offset, Frame composer, int changed) {
        FrameImpl composer2 = (FrameImpl) composer;
        composer2.startRestartGroup(1776202187);
        int changed3 = (composer2.changed(scope) ? 4 : 2) | changed | (composer2.changed(modifier) ? 32 : 16) | 0x80;
        if (composer2.shouldExecute(changed3 & 1, (changed3 & 0x93) != 146)) {
            composer2.startDefaults();
            int i2;
            if ((changed & 1) != 0 && !composer2.getSkipping()) {
                composer2.skipToGroupEnd();
                i2 = changed3 & ~0x380;
            } else {
                i2 = changed3 & ~0x380;
                // Two packed NaN floats: the unspecified default.
                offset = 9205357640488583168L;
            }
            composer2.endReplaceableGroup();
            int changed4 = i2 & 0xe;
            boolean z = false;
            // The scope's changed bits were set to 4 or 2 above, and a value of 4 forces a new
            // IndicatorAction. Otherwise the remembered action is reused unless the slot is still
            // empty.
            if (changed4 == 4) {
                z = true;
            }
            Object rememberedValue = composer2.rememberedValue();
            if (z || rememberedValue == SlotMarkers.EMPTY) {
                rememberedValue = new IndicatorAction(scope, (byte) 8);
                composer2.updateRememberedValue(rememberedValue);
            }
            ModifierChain applied = ModifierUtils.applyModifier(modifier, false, (Callback1) rememberedValue);
            CanvasDraw.draw(scope, InterfaceIndexes.DEFAULT, ListKt.composableLambda(-1653527038, new IndicatorContent(offset, applied), composer2), composer2, changed4 | 0x1b0);
        } else {
            composer2.skipToGroupEnd();
        }
        RestartScope endRestartGroup = composer2.endRestartGroup();
        if (endRestartGroup != null) {
            // The update block captures scope, modifier, the offset as now held, and the original
            // changed flags.
            endRestartGroup.updateBlock = new DrawerContentLambda(scope, modifier, offset, changed, (byte) 0);
        }
    }

    public static final void drawBackground(ModifierChain modifier, Frame composer, int i, int i2) {
        int i3;
        ModifierChain modifier2 = modifier;
        FrameImpl composer2 = (FrameImpl) composer;
        composer2.startRestartGroup(694251107);
        int i4 = i2 & 1;
        // Bit 0 of i2 marks the modifier as defaulted. It is then not compared, its changed bits
        // are forced to 6, and Modifiers.Companion replaces it below.
        if (i4 != 0) {
            i3 = i | 6;
        } else {
            i3 = (composer2.changed(modifier2) ? 4 : 2) | i;
        }
        if (composer2.shouldExecute(i3 & 1, (i3 & 3) != 2)) {
            if (i4 != 0) {
                modifier2 = Modifiers.Companion;
            }
            ModifierChain sized = SizeModifiers.size(modifier2, indicatorSize, 25.0F);
            // The fill color is read from LocalContentColor during composition.
            long contentColor = ((ContentColor) composer2.consume(LocalContentColor.current)).value;
            ImageUtils.renderFrame(composer2, ModelKt.drawBehind(sized, new CanvasOperation(contentColor, (byte) 0)));
        } else {
            composer2.skipToGroupEnd();
        }
        RestartScope endRestartGroup = composer2.endRestartGroup();
        if (endRestartGroup != null) {
            // A restart reuses the resolved modifier and the original flag words.
            endRestartGroup.updateBlock = new IndicatorBackgroundContent(modifier2, i, i2);
        }
    }

}
