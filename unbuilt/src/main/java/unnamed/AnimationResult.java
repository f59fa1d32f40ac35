/*
 * Pairs the state an animation finished in with the reason it finished, as an immutable value
 * whose text form shows both.
 */
package unnamed;

public final class AnimationResult {

    public final EndState endState;

    public final EndReason endReason;

    public AnimationResult(EndState endState, EndReason endReason) {
        this.endState = endState;
        this.endReason = endReason;
    }

    @Override
    public final String toString() {
        return "AnimationResult(endReason=" + this.endReason + ", endState=" + this.endState + ')';
    }
}
