/*
 * Chooses one candidate from a view tree and offers it as a ScrollCaptureTarget. requestCapture
 * gathers the root's candidates, sorts them with two Marker selectors and takes the last one. It
 * then builds the target from that candidate's region bounds, its position, and a CaptureCallback
 * tied to this helper and the activity.
 */
package unnamed;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.ScrollCaptureTarget;

import java.util.Arrays;
import java.util.function.Consumer;

public final class ScrollCaptureHelper {
    public final MutableValue captureState = FocusTraversal.createState(Boolean.FALSE);

    public final void requestCapture(HostActivity activity, ViewTree root, eq transferable, Consumer consumer) {
        ImeSession nodes = new ImeSession(new Candidate[16]);
        DnsCache.collectInto(root.getCandidates(), 0, new MethodRef(1, nodes, ImeSession.class, "add", "add(Ljava/lang/Object;)Z", 8));
        Continuation2[] selectors = {new Marker((byte) 26), new Marker((byte) 27)};
        MultiComparator comparator = new MultiComparator(selectors);
        // Sorting covers only the filled range 0 to size, not the spare slots of the array.
        Arrays.sort(nodes.items, 0, nodes.size, comparator);
        int size = nodes.size;
        // The last candidate after sorting is the one chosen for capture.
        Candidate candidate = (Candidate) (size == 0 ? null : nodes.items[size - 1]);
        if (candidate == null) {
            // With no candidates the consumer is never called.
            return;
        }
        Point2 position = candidate.position;
        Transform transform = ModelKt.toTransform(transferable);
        CaptureCallback captureCallback = new CaptureCallback(candidate.viewId, position, transform, this, activity);
        Region2 region = candidate.region;
        Rect2 bounds = GeometryUtils.findRootNode(region).getBoundsIn(region, true);
        int x = position.x;
        // x goes into the high half and y into the low half. Masking keeps a negative y intact, so
        // y = -5 comes back as -5 when the low 32 bits are cast to int below.
        long positionInRoot = position.y & 0xffffffffL | (long) x << 32;
        Rect androidRect = GeometryUtils.toAndroidRect(DnsCache.toPoint2(bounds));
        Point point = new Point((int) (positionInRoot >> 32), (int) (positionInRoot & 0xffffffffL));
        ScrollCaptureTarget scrollCaptureTarget = new ScrollCaptureTarget(activity, androidRect, point, captureCallback);
        scrollCaptureTarget.setScrollBounds(GeometryUtils.toAndroidRect(position));
        consumer.accept(scrollCaptureTarget);
    }
}
