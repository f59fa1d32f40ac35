/*
 * Composable linear progress bars. linearProgressIndicator draws a bar whose value comes from a
 * progress callback. indeterminateLinearProgressIndicator drives four keyframe animations on a
 * remembered repeating transition. Both resolve defaults inside startDefaults/endDefaults, keep
 * their lambdas and drawers in remembered slots that are rebuilt only when their inputs change,
 * and draw on a 240 by 4 canvas with semantics. Both also register a restarter through
 * endRestartGroup so recomposition can call them again. drawLinearIndicator draws one horizontal
 * segment between two fractions of the width and is used by drawers for the tracks and bars.
 */
package unnamed;

public abstract class ProgressIndicators {

    /**
     * Used as the easing of the first keyframe of every indeterminate segment.
     */
    public static final ProgressColor DEFAULT_COLOR = ProgressDefaults.COLOR;

    public static final void linearProgressIndicator(Callback0 progress, Modifier modifier, long color, long trackColor,
            int strokeCap, float gapSize, Continuation2 drawStopIndicator, ComposerScope scope, int changed) {
        Composer composer = (Composer) scope;
        composer.startRestartGroup(-339970038);
        // Flags for progress (4 or 2), modifier (32 or 16) and color (256 or 128) come from
        // comparisons. The constant 0xb6400 is ORed in for the remaining parameters whatever the
        // caller passed.
        int dirty = changed | (composer.changedInstance(progress) ? 4 : 2) | (composer.changed(modifier) ? 32 : 16)
                | (composer.changedLong(color) ? 256 : 128) | 0xb6400;
        long resolvedTrackColor;
        Continuation2 stopIndicator;
        // The body is skipped only when the masked flags equal 599186 and bit 0 is clear.
        if (composer.shouldExecute(dirty & 1, (0x92493 & dirty) != 599186)) {
            composer.startDefaults();
            EmptyMarker empty = ComposerSlots.EMPTY;
            int defaultsDirty;
            // When bit 0 is set and defaults are still valid, the caller's track colour, stroke
            // cap, gap and stop indicator are kept. Otherwise, track colour comes from
            // DefaultSpecs, the stroke cap is 1, the gap is 4 and the stop indicator is built from
            // color.
            if ((changed & 1) != 0 && !composer.getDefaultsInvalid()) {
                composer.skipToGroupEnd();
                stopIndicator = drawStopIndicator;
                defaultsDirty = dirty & ~0x381c00;
            } else {
                trackColor = RememberUtils.rememberDefault(DefaultSpecs.TRACK_COLOR, composer);
                int colorChanged = (dirty & 0x380 ^ 0x180) > 256 && composer.changedLong(color) || (dirty & 0x180) == 256 ? 1 : 0;
                Object stopRemembered = composer.rememberedValue();
                // The default stop indicator is rebuilt only when color changed or nothing has
                // been remembered yet.
                if (colorChanged != 0 || stopRemembered == empty) {
                    stopRemembered = new SpaceHolder(color, (byte) 4);
                    composer.updateRememberedValue(stopRemembered);
                }
                stopIndicator = (Continuation2) stopRemembered;
                defaultsDirty = dirty & ~0x381c00;
                strokeCap = 1;
                gapSize = 4.0F;
            }
            composer.endDefaults();
            int progressChanged = (defaultsDirty & 0xe) == 4 ? 1 : 0;
            Object progressRemembered = composer.rememberedValue();
            // The progress wrapper is rebuilt only when progress was flagged as changed (4) or the
            // slot is empty.
            if (progressChanged != 0 || progressRemembered == empty) {
                progressRemembered = new CallbackLambda(progress, (byte) 0);
                composer.updateRememberedValue(progressRemembered);
            }
            Callback0 progressValue = (Callback0) progressRemembered;
            Modifier baseModifier = modifier.then(ProgressModifiers.BASE);
            boolean progressValueChanged = composer.changed(progressValue);
            Object semantics = composer.rememberedValue();
            if (progressValueChanged || semantics == empty) {
                semantics = new SemanticsLambda(progressValue, (byte) 0);
                composer.updateRememberedValue(semantics);
            }
            Modifier sizedModifier = SizeModifiers.size(ModifierUtils.semantics(baseModifier, true, (Continuation2) semantics), 240.0F, 4.0F);
            boolean drawChanged = composer.changed(progressValue) | composer.changedLong(trackColor)
                    | ((defaultsDirty & 0x380 ^ 0x180) > 256 && composer.changedLong(color) || (defaultsDirty & 0x180) == 256)
                    | composer.changed(stopIndicator);
            Object rememberedDraw = composer.rememberedValue();
            Object onDraw;
            // The drawer is reused unless the progress, the track colour, color or the stop
            // indicator changed. resolvedTrackColor is set on both paths so the restarter gets the
            // resolved value.
            if (!drawChanged && rememberedDraw != empty) {
                onDraw = rememberedDraw;
                resolvedTrackColor = trackColor;
            } else {
                onDraw = new ProgressDrawer(strokeCap, gapSize, progressValue, resolvedTrackColor = trackColor, color, stopIndicator);
                composer.updateRememberedValue(onDraw);
            }
            Equality.canvas(sizedModifier, (Continuation2) onDraw, composer, 0);
        } else {
            composer.skipToGroupEnd();
            resolvedTrackColor = trackColor;
            stopIndicator = drawStopIndicator;
        }
        // endRestartGroup may return null, and then no restarter is registered. The restarter
        // captures the caller's original changed flags together with the resolved values.
        ScopeHolder scopeHolder = composer.endRestartGroup();
        if (scopeHolder != null) {
            scopeHolder.updateBlock = new ProgressRestarter(progress, modifier, color, resolvedTrackColor, strokeCap, gapSize,
                    stopIndicator, changed);
        }
    }

    public static final void indeterminateLinearProgressIndicator(Modifier modifier, long color, long trackColor, int strokeCap,
            float gapSize, ComposerScope scope, int changed) {
        Float one = 1.0F;
        Float zero = 0.0F;
        Composer composer = (Composer) scope;
        composer.startRestartGroup(567589233);
        int dirty = changed | (composer.changed(modifier) ? 4 : 2) | (composer.changedLong(color) ? 32 : 16) | 0x6c80;
        // The same skip pattern as above: the body is skipped only when dirty & 0x2493 equals 9362
        // and bit 0 is clear.
        if (composer.shouldExecute(dirty & 1, (dirty & 0x2493) != 9362)) {
            composer.startDefaults();
            int defaultsDirty;
            // The same default rule: track colour from DefaultSpecs, cap 1 and gap 4 unless bit 0
            // is set and defaults are valid.
            if ((changed & 1) != 0 && !composer.getDefaultsInvalid()) {
                composer.skipToGroupEnd();
                defaultsDirty = dirty & ~0x380;
            } else {
                trackColor = RememberUtils.rememberDefault(DefaultSpecs.TRACK_COLOR, composer);
                defaultsDirty = dirty & ~0x380;
                strokeCap = 1;
                gapSize = 4.0F;
            }
            composer.endDefaults();
            Object remembered = composer.rememberedValue();
            EmptyMarker empty = ComposerSlots.EMPTY;
            // The transition is created once and never rebuilt, so the animations keep their phase
            // across recompositions.
            if (remembered == empty) {
                remembered = new RepeatingTransition();
                composer.updateRememberedValue(remembered);
            }
            RepeatingTransition transition = (RepeatingTransition) remembered;
            transition.run(composer, 0);
            // All four specs share a 1750 ms cycle, and each ramps 0 to 1 with the default easing
            // at its start. The first head runs from 0 to 1000 ms, the first tail from 250 to
            // 1250, the second head from 650 to 1500 and the second tail from 900 to 1750.
            KeyframesConfig firstHeadFrames = new KeyframesConfig();
            firstHeadFrames.durationMillis = 1750;
            KeyframeEntity keyframe = firstHeadFrames.at(zero, 0);
            ProgressColor easing = ProgressIndicators.DEFAULT_COLOR;
            keyframe.easing = easing;
            firstHeadFrames.at(one, 1000);
            DragHolder firstHeadSpec = new DragHolder(firstHeadFrames, (byte) 17);
            AnimatedFloatState firstHead = LinkUtilsKt.rememberAnimatedState(transition, new RepeatSpec(firstHeadSpec), composer);
            KeyframesConfig firstTailFrames = new KeyframesConfig();
            firstTailFrames.durationMillis = 1750;
            firstTailFrames.at(zero, 250).easing = easing;
            firstTailFrames.at(one, 1250);
            DragHolder firstTailSpec = new DragHolder(firstTailFrames, (byte) 17);
            AnimatedFloatState firstTail = LinkUtilsKt.rememberAnimatedState(transition, new RepeatSpec(firstTailSpec), composer);
            KeyframesConfig secondHeadFrames = new KeyframesConfig();
            secondHeadFrames.durationMillis = 1750;
            secondHeadFrames.at(zero, 650).easing = easing;
            secondHeadFrames.at(one, 1500);
            DragHolder secondHeadSpec = new DragHolder(secondHeadFrames, (byte) 17);
            AnimatedFloatState secondHead = LinkUtilsKt.rememberAnimatedState(transition, new RepeatSpec(secondHeadSpec), composer);
            KeyframesConfig secondTailFrames = new KeyframesConfig();
            secondTailFrames.durationMillis = 1750;
            secondTailFrames.at(zero, 900).easing = easing;
            secondTailFrames.at(one, 1750);
            DragHolder secondTailSpec = new DragHolder(secondTailFrames, (byte) 17);
            AnimatedFloatState secondTail = LinkUtilsKt.rememberAnimatedState(transition, new RepeatSpec(secondTailSpec), composer);
            Modifier sizedModifier = SizeModifiers.size(
                    ModifierUtils.semantics(modifier.then(ProgressModifiers.BASE), true, new SemanticsBlock((byte) 15)), 240.0F, 4.0F);
            // The drawer is rebuilt when any animated state, the track colour or color changes, or
            // when nothing has been remembered yet.
            boolean drawChanged = composer.changed(firstHead) | composer.changedLong(trackColor) | composer.changed(firstTail)
                    | ((defaultsDirty & 0x70 ^ 0x30) > 32 && composer.changedLong(color) || (defaultsDirty & 0x30) == 32)
                    | composer.changed(secondHead) | composer.changed(secondTail);
            Object onDraw = composer.rememberedValue();
            if (drawChanged || onDraw == empty) {
                IndeterminateProgressDrawer drawer = new IndeterminateProgressDrawer(strokeCap, gapSize, firstHead, trackColor,
                        firstTail, color, secondHead, secondTail);
                composer.updateRememberedValue(drawer);
                onDraw = drawer;
            }
            Equality.canvas(sizedModifier, (Continuation2) onDraw, composer, 0);
        } else {
            composer.skipToGroupEnd();
        }
        ScopeHolder scopeHolder = composer.endRestartGroup();
        if (scopeHolder != null) {
            scopeHolder.updateBlock = new IndeterminateProgressRestarter(modifier, color, trackColor, strokeCap, gapSize, changed);
        }
    }

    public static final void drawLinearIndicator(DrawingScope drawScope, float start, float end, long color, float strokeWidth,
            int strokeCap) {
        // The size is packed with width as float bits in the high 32 bits and height in the low 32
        // bits.
        float width = Float.intBitsToFloat((int) (drawScope.getSize() >> 32));
        float height = Float.intBitsToFloat((int) (drawScope.getSize() & 0xffffffffL));
        float centerY = height / 2.0F;
        int isLtr;
        if (drawScope.getLayoutDirection() == LayoutDirection.Ltr) {
            isLtr = 1;
        } else {
            isLtr = 0;
        }
        // In right-to-left layouts the fractions are mirrored. For example, start 0.2, end 0.6 and
        // width 100 give 40 to 80 in left-to-right layouts, but 40 to 80 measured as 1 - 0.6 and 1
        // - 0.2 in right-to-left ones.
        float startX = (isLtr != 0 ? start : 1.0F - end) * width;
        float endX = (isLtr != 0 ? end : 1.0F - start) * width;
        // A butt cap (0), or a bar taller than it is wide, is drawn without clamping the ends.
        if (strokeCap == 0 || height > width) {
            DrawingScope.drawLine(drawScope, color, (long) Float.floatToRawIntBits(startX) << 32 | Float.floatToRawIntBits(centerY) & 0xffffffffL,
                    (long) Float.floatToRawIntBits(endX) << 32 | Float.floatToRawIntBits(centerY) & 0xffffffffL, strokeWidth, 0, 496);
            return;
        }
        // Keep the rounded caps inside the drawing bounds
        float capRadius = strokeWidth / 2.0F;
        float maxX = width - capRadius;
        // Both ends are kept within capRadius..width - capRadius. With width 100 and stroke 4,
        // startX 1 becomes 2 and endX 99 becomes 98; maxX ends up holding the clamped end.
        if (startX < capRadius) {
            startX = capRadius;
        }
        if (startX > maxX) {
            startX = maxX;
        }
        if (endX < capRadius) {
            endX = capRadius;
        }
        if (!(endX > maxX)) {
            maxX = endX;
        }
        // In the capped path an empty range draws nothing, while the butt path above draws
        // whatever range it gets.
        if (Math.abs(end - start) > 0.0F) {
            DrawingScope.drawLine(drawScope, color, (long) Float.floatToRawIntBits(startX) << 32 | Float.floatToRawIntBits(centerY) & 0xffffffffL,
                    (long) Float.floatToRawIntBits(maxX) << 32 | Float.floatToRawIntBits(centerY) & 0xffffffffL, strokeWidth, strokeCap, 480);
        }
    }
}
