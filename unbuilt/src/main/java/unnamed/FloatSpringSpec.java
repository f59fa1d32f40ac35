/*
 * Float animation spec backed by a spring. Value and velocity at a play time come from one shared
 * SpringSimulation. getDurationNanos scales the offset and velocity by the visibility threshold,
 * then solves for when the scaled displacement settles within plus or minus one. It picks an
 * overdamped, underdamped or critically damped model by damping ratio.
 */
package unnamed;

public final class FloatSpringSpec implements FloatAnimationSpec {
    public final float visibilityThreshold;
    public final SpringSimulation simulation;

    public FloatSpringSpec(float dampingRatio, float stiffness, float visibilityThreshold) {
        this.visibilityThreshold = visibilityThreshold;
        SpringSimulation spring = new SpringSimulation();
        spring.finalPosition = 1.0f;
        spring.naturalFreq = Math.sqrt(50.0);
        spring.dampingRatio = 1.0f;
        if (dampingRatio < 0.0f) {
            ArgumentChecks.checkArgument("Damping ratio must be non-negative");
        }
        spring.dampingRatio = dampingRatio;
        double stiff = spring.naturalFreq;
        if (((float) (stiff * stiff)) <= 0.0f) {
            ArgumentChecks.checkArgument("Spring stiffness constant must be positive.");
        }
        // Stiffness is kept as its square root, the natural frequency, so stiffness 400 gives
        // naturalFreq 20; getDurationNanos squares it back.
        spring.naturalFreq = Math.sqrt(stiffness);
        this.simulation = spring;
    }

    @Override
    public final float getEndVelocity(float initialValue, float targetValue, float initialVelocity) {
        // The spring comes to rest on its target, so no velocity carries past the end.
        return 0.0f;
    }

    @Override
    public final long getDurationNanos(float initialValue, float targetValue, float initialVelocity) {
        SpringSimulation spring = this.simulation;
        double naturalFreq = spring.naturalFreq;
        float stiffSq = (float) (naturalFreq * naturalFreq);
        float ratio = spring.dampingRatio;
        float threshold = this.visibilityThreshold;
        // Dividing by the threshold makes "settled" mean a scaled displacement within plus or
        // minus one; going from 1 to 0 with threshold 0.01 gives a scaled offset of 100.
        float scaledOffset = (initialValue - targetValue) / threshold;
        float scaledVelocity = initialVelocity / threshold;
        long durationMillis;
        if (ratio == 0.0f) {
            // Zero damping never settles. 9223372036854 ms times 1000000 is 9223372036854000000
            // ns, just under Long.MAX_VALUE, so the final multiply does not overflow.
            durationMillis = 9223372036854L;
        } else {
            double stiffness = stiffSq;
            double dampingRatio = ratio;
            double visibilityThresholdScaledVelocity = scaledVelocity;
            double visibilityThresholdScaledOffset = scaledOffset;
            // These are the roots mu = (-k ± sqrt(k² - 4w²)) / 2, with k = 2 · dampingRatio · w
            // and w² = stiffness. A negative discriminant gives complex roots with real part mu1
            // and imaginary part mu1Imaginary.
            double k = Math.sqrt(stiffness) * (dampingRatio * 2.0);
            double discriminant = k * k - stiffness * 4.0;
            double realRoot;
            if (discriminant < 0.0) {
                realRoot = 0.0;
            } else {
                realRoot = Math.sqrt(discriminant);
            }
            double imaginaryRoot = discriminant < 0.0 ? Math.sqrt(Math.abs(discriminant)) : 0.0;
            double negK = -k;
            double mu1 = (negK + realRoot) * 0.5;
            double mu1Imaginary = imaginaryRoot * 0.5;
            double mu2 = (negK - realRoot) * 0.5;
            // A spring already at rest on the target takes no time.
            if (visibilityThresholdScaledOffset == 0.0 && visibilityThresholdScaledVelocity == 0.0) {
                durationMillis = 0L;
            } else {
                // Mirroring a negative offset together with its velocity lets every branch assume
                // a non-negative start.
                if (visibilityThresholdScaledOffset < 0.0) {
                    visibilityThresholdScaledVelocity = -visibilityThresholdScaledVelocity;
                }
                double initialOffset = Math.abs(visibilityThresholdScaledOffset);
                double overdampedSign = 1.0;
                double criticalSign = -1.0;
                double delta = Double.MAX_VALUE;
                double timeCompleted;
                if (dampingRatio > 1.0) {
                    // Overdamped: x(t) = coeff1·e^(mu1 t) + coeff2·e^(mu2 t), fitted so x(0) is
                    // initialOffset and x'(0) is the scaled velocity. Each first guess is the time
                    // where one term alone reaches magnitude 1, and the larger finite guess wins.
                    double rootDiff = mu1 - mu2;
                    double coeff2 = (mu1 * initialOffset - visibilityThresholdScaledVelocity) / rootDiff;
                    double coeff1 = initialOffset - coeff2;
                    timeCompleted = Math.log(Math.abs(1.0 / coeff1)) / mu1;
                    double otherGuess = Math.log(Math.abs(1.0 / coeff2)) / mu2;
                    // Bit tests below check that a double is finite.
                    if ((Double.doubleToRawLongBits(timeCompleted) & 0x7fffffffffffffffL) < 9218868437227405312L) {
                        if ((Double.doubleToRawLongBits(otherGuess) & 0x7fffffffffffffffL) < 9218868437227405312L) {
                            timeCompleted = Math.max(timeCompleted, otherGuess);
                        }
                    } else {
                        timeCompleted = otherGuess;
                    }
                    double coeff1Mu1 = coeff1 * mu1;
                    // This is the time where x'(t) = 0; when it is positive, the curve has an
                    // extremum that may swing past -1.
                    double inflectionTime = Math.log(coeff1Mu1 / (-coeff2 * mu2)) / (mu2 - mu1);
                    if (!Double.isNaN(inflectionTime) && !(inflectionTime <= 0.0)) {
                        if (inflectionTime > 0.0) {
                            double firstTerm = Math.exp(mu1 * inflectionTime) * coeff1;
                            // If that extremum stays above -1, sign -1 makes the solve target x =
                            // 1.
                            if (-(Math.exp(inflectionTime * mu2) * coeff2 + firstTerm) < 1.0) {
                                timeCompleted = coeff2 > 0.0 && coeff1 < 0.0 ? 0.0 : timeCompleted;
                                overdampedSign = -1.0;
                            } else {
                                // The swing passes -1, so Newton starts where x''(t) = 0 and the
                                // default sign +1 solves x = -1.
                                timeCompleted = Math.log(-(coeff2 * mu2 * mu2) / (coeff1Mu1 * mu1)) / rootDiff;
                            }
                        } else {
                            timeCompleted = Math.log(-(coeff2 * mu2 * mu2) / (coeff1Mu1 * mu1)) / rootDiff;
                        }
                    } else {
                        overdampedSign = -1.0;
                    }
                    double derivativeTerm = Math.exp(mu1 * timeCompleted) * coeff1Mu1;
                    double coeff2Mu2 = coeff2 * mu2;
                    // Newton is skipped when x' at the guess is under 0.0001 in magnitude, since
                    // its step would divide by almost zero.
                    if (!(Math.abs(Math.exp(mu2 * timeCompleted) * coeff2Mu2 + derivativeTerm) < 0.0001)) {
                        // Newton iteration on the overdamped position curve.
                        int loopCount = 0;
                        // Each step is t - (x(t) + sign) / x'(t), in seconds. The loop stops once
                        // a step moves less than 0.001 or after 100 steps.
                        while (delta > 0.001 && loopCount < 100) {
                            loopCount++;
                            double exponent1 = mu1 * timeCompleted;
                            double term1 = Math.exp(exponent1) * coeff1;
                            double exponent2 = mu2 * timeCompleted;
                            double value = Math.exp(exponent2) * coeff2 + term1 + overdampedSign;
                            double derivative1 = Math.exp(exponent1) * coeff1Mu1;
                            double next = timeCompleted - value / (Math.exp(exponent2) * coeff2Mu2 + derivative1);
                            delta = Math.abs(timeCompleted - next);
                            timeCompleted = next;
                        }
                    }
                } else if (dampingRatio < 1.0) {
                    // Underdamped: x(t) = e^(mu1 t)(x0·cos wd t + sinCoeff·sin wd t), with wd =
                    // mu1Imaginary. The envelope sqrt(sinCoeff² + x0²)·e^(mu1 t) reaches 1 at this
                    // closed-form time, with no iteration.
                    double sinCoeff = (visibilityThresholdScaledVelocity - mu1 * initialOffset) / mu1Imaginary;
                    timeCompleted = Math.log(1.0 / Math.sqrt(sinCoeff * sinCoeff + initialOffset * initialOffset)) / mu1;
                } else {
                    // Critically damped: x(t) = (x0 + coeff2·t)·e^(mu1 t), with coeff2 chosen so
                    // x'(0) equals the scaled velocity.
                    double mu1Offset = mu1 * initialOffset;
                    double coeff2 = visibilityThresholdScaledVelocity - mu1Offset;
                    timeCompleted = Math.log(Math.abs(1.0 / initialOffset)) / mu1;
                    double logInverse = Math.log(Math.abs(1.0 / coeff2));
                    double estimate = logInverse;
                    // Six fixed-point steps of u = ln(1/|coeff2|) - ln|u / mu1| approximate where
                    // |coeff2·t·e^(mu1 t)| = 1, with t = u / mu1.
                    for (int i = 0; i < 6; i++) {
                        estimate = logInverse - Math.log(Math.abs(estimate / mu1));
                    }
                    double otherGuess = estimate / mu1;
                    if ((Double.doubleToRawLongBits(timeCompleted) & 0x7fffffffffffffffL) < 9218868437227405312L) {
                        if ((Double.doubleToRawLongBits(otherGuess) & 0x7fffffffffffffffL) < 9218868437227405312L) {
                            timeCompleted = Math.max(timeCompleted, otherGuess);
                        }
                    } else {
                        timeCompleted = otherGuess;
                    }
                    // This is the time where x'(t) = 0, and inflectionValue is x at that time. If
                    // x there passes -1, the solve switches to x = -1, starting from where x''(t)
                    // = 0, which is -2/mu1 - x0/coeff2.
                    double inflectionTime = -(mu1Offset + coeff2) / (mu1 * coeff2);
                    double inflectionExponent = mu1 * inflectionTime;
                    double offsetTerm = Math.exp(inflectionExponent) * initialOffset;
                    double inflectionValue = Math.exp(inflectionExponent) * (coeff2 * inflectionTime) + offsetTerm;
                    if (!Double.isNaN(inflectionTime) && !(inflectionTime <= 0.0)) {
                        if (inflectionTime > 0.0 && -inflectionValue < 1.0) {
                            timeCompleted = coeff2 < 0.0 && initialOffset > 0.0 ? 0.0 : timeCompleted;
                        } else {
                            timeCompleted = -(2.0 / mu1) - initialOffset / coeff2;
                            criticalSign = 1.0;
                        }
                    }
                    // Newton iteration on the critically damped position curve.
                    int loopCount = 0;
                    while (delta > 0.001 && loopCount < 100) {
                        loopCount++;
                        double exponent = mu1 * timeCompleted;
                        // The denominator is x'(t) = e^(mu1 t)·((mu1 t + 1)·coeff2 + mu1·x0).
                        double next = timeCompleted - (Math.exp(exponent) * (coeff2 * timeCompleted + initialOffset) + criticalSign)
                                / (Math.exp(exponent) * ((exponent + 1.0) * coeff2 + mu1Offset));
                        delta = Math.abs(timeCompleted - next);
                        timeCompleted = next;
                    }
                }
                // Seconds truncate to whole milliseconds before conversion to nanoseconds: 0.2537
                // s becomes 253 ms, returned as 253000000.
                durationMillis = (long) (timeCompleted * 1000.0);
            }
        }
        return durationMillis * 1000000L;
    }

    public FloatSpringSpec(float dampingRatio, float stiffness) {
        // Uses a visibility threshold of 0.01.
        this(dampingRatio, stiffness, 0.01f);
    }

    // The simulation packs the value into the high 32 bits and the velocity into the low 32 bits.
    @Override
    public final float getValue(long playTimeNanos, float startValue, float endValue, float startVelocity) {
        // Play time truncates to whole milliseconds, so 1999999 ns plays as 1 ms. endValue is
        // written into the shared simulation on every call before updateState runs.
        long playTimeMillis = playTimeNanos / 1000000L;
        SpringSimulation spring = this.simulation;
        spring.finalPosition = endValue;
        long result = spring.updateState(startValue, startVelocity, playTimeMillis);
        return Float.intBitsToFloat((int) (result >> 32));
    }

    @Override
    public final float getVelocity(long playTimeNanos, float startValue, float endValue, float startVelocity) {
        // Runs the same update as getValue but keeps the other half of the packed result.
        long playTime = playTimeNanos / 1000000L;
        SpringSimulation spring = this.simulation;
        spring.finalPosition = endValue;
        long result = spring.updateState(startValue, startVelocity, playTime);
        return Float.intBitsToFloat((int) (result & 4294967295L));
    }
}
