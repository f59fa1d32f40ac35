/*
 * Marker interface: it extends EffectBase and declares nothing further.
 */
package unnamed;

public interface ExtendedEffect extends EffectBase {
}
