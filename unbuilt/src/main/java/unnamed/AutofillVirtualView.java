/*
 * Bridges focus changes on virtual nodes to the Android autofill manager. The constructor marks
 * the host view important for autofill and captures its AutofillId, and onFocusChanged reports
 * leaving the old node and entering the new one. Only nodes whose properties pass
 * CloseUtils.isAutofillable are reported, and the bounds of the entered node are read from the
 * shared BoundsTracker.
 */
package unnamed;

import android.graphics.Rect;
import android.view.autofill.AutofillId;

public final class AutofillVirtualView extends VirtualView implements AutofillCallback {
    public final Window2 view;
    public final BoundsTracker boundsTracker;
    public final ViewTree layoutNodes;
    public final String virtualTag;
    public boolean isActive;
    public final Rect tempRect;
    public final AutofillId autofillId;
    public final SyncLock changeSet;
    public final AutofillHost owner;

    public AutofillVirtualView(AutofillHost owner, ViewTree layoutNodes, Window2 view, BoundsTracker boundsTracker, String virtualTag) {
        this.owner = owner;
        this.layoutNodes = layoutNodes;
        this.view = view;
        this.boundsTracker = boundsTracker;
        this.virtualTag = virtualTag;
        this.tempRect = new Rect();
        // 1 is View.IMPORTANT_FOR_AUTOFILL_YES.
        view.setImportantForAutofill(1);
        AutofillId autofillId = view.getAutofillId();
        // Construction fails by throwing what StringBuilders.illegalStateException returns, so
        // autofillId is never stored as null.
        if (autofillId == null) {
            throw StringBuilders.illegalStateException("Required value was null.");
        }
        this.autofillId = autofillId;
        this.changeSet = new SyncLock();
    }

    @Override
    public final void onFocusChanged(FocusNode oldState, FocusNode newState) {
        Window2 view = this.view;
        AutofillHost owner = this.owner;
        if (oldState != null) {
            VirtualNode virtualNode = ViewUtils.findVirtualNode(oldState);
            if (virtualNode != null) {
                NodeProperties properties = virtualNode.getProperties();
                if (properties != null && CloseUtils.isAutofillable(properties)) {
                    int virtualId = virtualNode.virtualId;
                    // The exit is reported before the enter, and each is keyed by the node's
                    // virtualId on the same host view.
                    owner.getAutofillManager().notifyViewExited(view, virtualId);
                }
            }
        }
        if (newState != null) {
            VirtualNode virtualNode = ViewUtils.findVirtualNode(newState);
            if (virtualNode != null) {
                NodeProperties properties = virtualNode.getProperties();
                if (properties != null && CloseUtils.isAutofillable(properties)) {
                    int i = virtualNode.virtualId;
                    BoundsTracker tracker = this.boundsTracker;
                    VirtualNode node = (VirtualNode) tracker.nodes.get(i);
                    if (node != null && node.flags != -4) {
                        PackedBounds boundsMap = tracker.boundsMap;
                        // Each node owns two consecutive longs in boundsMap.values, starting at
                        // indexOf(node). Each long packs two ints, high then low, read as left,
                        // top, right, bottom: first (10L << 32) | 20 and second (110L << 32) | 70
                        // give Rect(10, 20, 110, 70).
                        int i3 = tracker.indexOf(node);
                        long[] jArr = (long[]) boundsMap.values;
                        long bnds1 = jArr[i3];
                        long bnds2 = jArr[i3 + 1];
                        Rect rect = new Rect((int) (bnds1 >> 32), (int) bnds1, (int) (bnds2 >> 32), (int) bnds2);
                        owner.getAutofillManager().notifyViewEntered(view, i, rect);
                    }
                }
            }
        }
    }
}
