/*
 * Validates a weight and wraps it in a FloatBoolSpec with the flag set to true.
 */
package unnamed;

public final class WeightScope {
    public static final WeightScope INSTANCE = new WeightScope();

    public static at0 weight(float weight) {
        // The negated comparison also catches NaN, since NaN > 0 is false; zero and negative
        // weights go to qd0.fail as well.
        if (!(weight > 0.0d)) {
            qd0.fail("invalid weight; must be greater than zero");
        }
        // Clamps positive infinity, so weight(Float.POSITIVE_INFINITY) produces a spec holding
        // Float.MAX_VALUE.
        if (weight > Float.MAX_VALUE) {
            weight = Float.MAX_VALUE;
        }
        return new FloatBoolSpec(weight, true);
    }
}
