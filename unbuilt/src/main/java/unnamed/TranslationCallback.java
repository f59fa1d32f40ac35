/*
 * Singleton ViewTranslationCallback that toggles substitution text on a view's semantics nodes.
 * Each callback casts the view to HostActivity and sets the translateStatus of its content capture
 * manager. It then walks the current semantics node map slot by slot and fires a substitution
 * action on every node whose IS_SHOWING_SUBSTITUTION value suits that callback. The three walks
 * differ only in the status they set, the property value they test and the action argument, and
 * each returns true.
 */
package unnamed;

import android.view.View;
import android.view.translation.ViewTranslationCallback;

public final class TranslationCallback implements ViewTranslationCallback {
    /**
     * Holds no state, so one shared instance serves every view.
     */
    public static final TranslationCallback INSTANCE = new TranslationCallback();

    @Override
    public final boolean onClearTranslation(View view) {
        view.getClass();
        // The view must be a HostActivity, or the cast throws before any status changes.
        ContentCaptureManager viewSemanticsManager = ((HostActivity) view).getContentCaptureManager$ui();
        viewSemanticsManager.getClass();
        viewSemanticsManager.translateStatus = TranslateStatus.SHOW_ORIGINAL;
        NodeMap semanticsNodeMap = viewSemanticsManager.currentSemanticsNodes();
        long[] metadata = semanticsNodeMap.metadata;
        // Index of the last metadata group scanned; with fewer than two longs it is negative and
        // no node is visited, although the status has already been set.
        int loopPointer = metadata.length - 2;
        // visit every occupied slot, eight metadata bytes per group
        if (loopPointer >= 0) {
            int c = 0;
            while (true) {
                long v = metadata[c];
                // A group whose masked value equals the constant is skipped whole; otherwise its
                // bytes are checked one by one.
                if ((~v << 7 & v & -9187201950435737472L) != -9187201950435737472L) {
                    // k is 8 for every group before loopPointer and 7 for the last one: with
                    // loopPointer 1, group 0 scans slots 0 to 7 and group 1 scans slots 8 to 14.
                    int k = 8 - (~(c - loopPointer) >>> 31);
                    for (int i = 0; i < k; i++) {
                        // A low byte below 128 marks the slot as holding a node; v is then shifted
                        // right by eight to bring the next slot's byte down.
                        if ((255 & v) < 128) {
                            // The value index is the group times eight plus the position, so group
                            // 1, position 2 reads values[10].
                            SemanticsNodeEntry semanticsNode = (SemanticsNodeEntry) semanticsNodeMap.values[(c << 3) + i];
                            SemanticsConfiguration semanticsConfiguration$ui = semanticsNode.node.layoutNode.config;
                            Object obj = semanticsConfiguration$ui.getOrNull(SemanticsProperties.IS_SHOWING_SUBSTITUTION);
                            // Clearing acts on any node where the property is present, whatever
                            // its value, and runs CLEAR_SUBSTITUTION with no argument.
                            if (obj != null) {
                                AccessibilityAction accessibilityAction = (AccessibilityAction) semanticsConfiguration$ui.getOrNull(SemanticsActions.CLEAR_SUBSTITUTION);
                                if (accessibilityAction != null) {
                                    Callback0 callback0 = (Callback0) accessibilityAction.action;
                                    if (callback0 != null) {
                                        callback0.invoke();
                                    }
                                }
                            }
                        }
                        v >>= 8;
                    }
                    // Only the last group has k of 7, so the walk ends here after scanning it, or
                    // at the check below when that group was skipped.
                    if (k != 8) {
                        break;
                    }
                }
                if (c == loopPointer) {
                    break;
                }
                c++;
            }
        }
        return true;
    }

    @Override
    public final boolean onHideTranslation(View view) {
        view.getClass();
        ContentCaptureManager viewSemanticsManager = ((HostActivity) view).getContentCaptureManager$ui();
        viewSemanticsManager.getClass();
        // Hiding also returns the status to SHOW_ORIGINAL, as clearing does.
        viewSemanticsManager.translateStatus = TranslateStatus.SHOW_ORIGINAL;
        NodeMap semanticsNodeMap = viewSemanticsManager.currentSemanticsNodes();
        long[] metadata = semanticsNodeMap.metadata;
        int loopPointer = metadata.length - 2;
        // visit every occupied slot, eight metadata bytes per group
        if (loopPointer >= 0) {
            int c = 0;
            while (true) {
                long v = metadata[c];
                if ((~v << 7 & v & -9187201950435737472L) != -9187201950435737472L) {
                    int k = 8 - (~(c - loopPointer) >>> 31);
                    for (int i = 0; i < k; i++) {
                        if ((255 & v) < 128) {
                            SemanticsNodeEntry semanticsNode = (SemanticsNodeEntry) semanticsNodeMap.values[(c << 3) + i];
                            SemanticsConfiguration semanticsConfiguration$ui = semanticsNode.node.layoutNode.config;
                            Object obj = semanticsConfiguration$ui.getOrNull(SemanticsProperties.IS_SHOWING_SUBSTITUTION);
                            // Only nodes showing substitution (TRUE) are switched off, by running
                            // SHOW_SUBSTITUTION with FALSE; missing or null actions are passed
                            // over.
                            if (Equality.areEqual(obj, Boolean.TRUE)) {
                                AccessibilityAction accessibilityAction = (AccessibilityAction) semanticsConfiguration$ui.getOrNull(SemanticsActions.SHOW_SUBSTITUTION);
                                if (accessibilityAction != null) {
                                    Continuation2 continuation2 = (Continuation2) accessibilityAction.action;
                                    if (continuation2 != null) {
                                        continuation2.run(Boolean.FALSE);
                                    }
                                }
                            }
                        }
                        v >>= 8;
                    }
                    if (k != 8) {
                        break;
                    }
                }
                if (c == loopPointer) {
                    break;
                }
                c++;
            }
        }
        return true;
    }

    @Override
    public final boolean onShowTranslation(View view) {
        view.getClass();
        ContentCaptureManager viewSemanticsManager = ((HostActivity) view).getContentCaptureManager$ui();
        viewSemanticsManager.getClass();
        // Showing is the only callback that sets SHOW_TRANSLATED.
        viewSemanticsManager.translateStatus = TranslateStatus.SHOW_TRANSLATED;
        NodeMap semanticsNodeMap = viewSemanticsManager.currentSemanticsNodes();
        long[] metadata = semanticsNodeMap.metadata;
        int loopPointer = metadata.length - 2;
        // visit every occupied slot, eight metadata bytes per group
        if (loopPointer >= 0) {
            int c = 0;
            while (true) {
                long v = metadata[c];
                if ((~v << 7 & v & -9187201950435737472L) != -9187201950435737472L) {
                    int k = 8 - (~(c - loopPointer) >>> 31);
                    for (int i = 0; i < k; i++) {
                        if ((255 & v) < 128) {
                            SemanticsNodeEntry semanticsNode = (SemanticsNodeEntry) semanticsNodeMap.values[(c << 3) + i];
                            SemanticsConfiguration semanticsConfiguration$ui = semanticsNode.node.layoutNode.config;
                            Object obj = semanticsConfiguration$ui.getOrNull(SemanticsProperties.IS_SHOWING_SUBSTITUTION);
                            // Mirror of hiding: nodes whose property is FALSE get
                            // SHOW_SUBSTITUTION run with TRUE, while nodes without the property
                            // are left alone.
                            if (Equality.areEqual(obj, Boolean.FALSE)) {
                                AccessibilityAction accessibilityAction = (AccessibilityAction) semanticsConfiguration$ui.getOrNull(SemanticsActions.SHOW_SUBSTITUTION);
                                if (accessibilityAction != null) {
                                    Continuation2 continuation2 = (Continuation2) accessibilityAction.action;
                                    if (continuation2 != null) {
                                        continuation2.run(Boolean.TRUE);
                                    }
                                }
                            }
                        }
                        v >>= 8;
                    }
                    if (k != 8) {
                        break;
                    }
                }
                if (c == loopPointer) {
                    break;
                }
                c++;
            }
        }
        // Every callback reports true, even when the map held no nodes.
        return true;
    }
}
