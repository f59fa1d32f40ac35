/*
 * Marker type that extends BaseAnimationSpec and declares no members.
 */
package unnamed;

public interface ExtendedAnimationSpec extends BaseAnimationSpec {
}
