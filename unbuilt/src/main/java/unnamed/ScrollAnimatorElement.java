/*
 * Node element that creates and updates a ScrollNode holding the given animator, always enabled.
 * equals and hashCode depend only on the animator because enabled is fixed to true.
 */
package unnamed;

public final class ScrollAnimatorElement extends SnapshotSpec {
   public final ScrollAnimator animator;

   public ScrollAnimatorElement(ScrollAnimator animator) {
      this.animator = animator;
   }

   @Override
   public final UiNode create() {
      ScrollNode node = new ScrollNode();
      node.animator = this.animator;
      node.enabled = true;
      return node;
   }

   @Override
   public final boolean equals(Object other) {
      if (other instanceof ScrollAnimatorElement) {
         ScrollAnimator animator = ((ScrollAnimatorElement)other).animator;
         if (Equality.areEqual(this.animator, animator)) {
            return true;
         }
      }

      return false;
   }

   @Override
   public final void update(UiNode node) {
      ScrollNode scrollNode = (ScrollNode)node;
      // Both fields are reassigned so a reused node ends up in the same state as a freshly created
      // one.
      scrollNode.animator = this.animator;
      scrollNode.enabled = true;
   }

   @Override
   public final int hashCode() {
      int hash = Bits.combineHash(this.animator.hashCode() * 31, 31, false);
      return Boolean.hashCode(true) + hash;
   }
}
