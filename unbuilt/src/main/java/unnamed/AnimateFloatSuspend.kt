/*
 * Wraps one call to AnimatedFloat.animate, passing the owner's animatable cast to AnimatedFloat
 * with amount and spec, as a launchable coroutine body.
 */
package unnamed

class AnimateFloatSuspend(
    val owner: AnimationOwner,
    val amount: Float,
    val spec: MotionSpec,
) : suspend kotlinx.coroutines.CoroutineScope.() -> Unit {

    override suspend fun invoke(p1: kotlinx.coroutines.CoroutineScope) {
        // The cast runs on every invocation, so an owner whose animatable is not an AnimatedFloat
        // fails here, not at construction.
        AnimatedFloat.animate(
            owner.animatable as AnimatedFloat,
            amount,
            spec
        )
    }
}
