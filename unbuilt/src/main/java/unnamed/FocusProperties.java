/*
 * Mutable holder of focus settings: a focusability flag, a FocusMode for entry, exit and each
 * direction, two transitions and bounds.
 */
package unnamed;

public final class FocusProperties {
   public boolean canFocus;
   public FocusMode enter;
   public FocusMode exit;
   public FocusMode left;
   public FocusMode right;
   public FocusMode up;
   public FocusMode down;
   public FocusMode next;
   public FocusMode previous;
   public FocusTransition entering;
   public FocusTransition exiting;
   public Rect2 bounds;
}
