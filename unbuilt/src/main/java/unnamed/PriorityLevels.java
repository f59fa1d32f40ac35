/*
 * Static aliases for the three PriorityValue constants FAST, SLOW and DEFAULT.
 */
package unnamed;

public abstract class PriorityLevels {
   public static final PriorityValue FAST = PriorityValue.FAST;
   public static final PriorityValue SLOW = PriorityValue.SLOW;
   public static final PriorityValue DEFAULT = PriorityValue.DEFAULT;
}
