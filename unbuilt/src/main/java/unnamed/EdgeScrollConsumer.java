/*
 * Splits a scroll delta between overscroll edge effects and the underlying scroll computation.
 * consumeScroll records the phase on the wrapped pf1 and lets active edges absorb the part of the
 * delta that pulls them back. It then passes what remains to the owner's scroller, may stretch
 * edges with the leftover, and releases edges when the input moves away from them. Deltas travel
 * as longs that pack two floats, x in the high 32 bits and y in the low 32 bits, and the result
 * combines edge and scroll consumption through zx0.e.
 */
package unnamed;

import android.widget.EdgeEffect;

public final class EdgeScrollConsumer {
    /**
     * Shared with callers: consumeScroll writes its phase field on every call, so the last phase
     * passed can be read through it afterwards.
     */
    public final pf1 scroller;

    public EdgeScrollConsumer(pf1 flingCalculator) {
        this.scroller = flingCalculator;
    }

    /**
     * i is the phase and j the packed delta. When the scroller has no EdgeEffects or is not
     * active, the whole delta goes straight to computeScroll on the wrapped scroller.
     */
    public final long consumeScroll(int i, long j) {
        pf1 flingCalculator = this.scroller;
        // Written before the edge check, so both the edge path and the owner's scroller below read
        // the current phase from it.
        flingCalculator.phase = (byte) i;
        EdgeEffects edgeEffects = flingCalculator.edges;
        if (edgeEffects != null && flingCalculator.isActive()) {
            byte phase = flingCalculator.phase;
            pf1 target = (pf1) flingCalculator.owner.scroller;
            EdgeDirections directions = edgeEffects.directions;
            // While the edges report a fling mode, they are bypassed entirely and the owner's
            // scroller handles the delta.
            if (FloatMath.isFlinging(edgeEffects.flingMode)) {
                long computeScroll = target.computeScroll(target.startTime, j, target.phase);
                return new zx0(computeScroll).a;
            }
            // First pass only: each active edge receives a zero pull before any real delta, and
            // the flag stops this from repeating on later calls.
            if (!edgeEffects.initialized) {
                if (EdgeDirections.isActive(directions.topEdge)) {
                    edgeEffects.pullTop(0L);
                }
                if (EdgeDirections.isActive(directions.endEdge)) {
                    edgeEffects.pullEnd(0L);
                }
                if (EdgeDirections.isActive(directions.startEdge)) {
                    edgeEffects.pullStart(0L);
                }
                if (EdgeDirections.isActive(directions.bottomEdge)) {
                    edgeEffects.pullBottom(0L);
                }
                edgeEffects.initialized = true;
            }
            int timing = Timing.current;
            // Phase 2 deltas are fed to the edges at four times their size, and the edge result is
            // divided back by the same factor below.
            float scale = phase == 2 ? 4.0f : 1.0f;
            long scaled = zx0.f(j, scale);
            // The low 32 bits hold the y component, read with Float.intBitsToFloat.
            int yBits = (int) (j & 0xffffffffL);
            float consumedY;
            if (Float.intBitsToFloat(yBits) != 0.0f) {
                if (EdgeDirections.isActive(directions.startEdge) && Float.intBitsToFloat(yBits) < 0.0f) {
                    float pulled = edgeEffects.pullStart(scaled);
                    // An edge that the pull left inactive has its EdgeEffect finished at once.
                    if (!EdgeDirections.isActive(directions.startEdge)) {
                        directions.startEffect().finish();
                    }
                    // If the edge took exactly the scaled amount, the whole unscaled y counts as
                    // consumed; otherwise its pull is divided by the scale. Example: with scale 4,
                    // a pull returning -8 that differs from the scaled y gives consumedY = -2. A
                    // positive y never touches the start edge, and a negative y never touches the
                    // bottom edge.
                    consumedY = pulled == Float.intBitsToFloat((int) (scaled & 0xffffffffL)) ? Float.intBitsToFloat(yBits) : pulled / scale;
                } else if (EdgeDirections.isActive(directions.bottomEdge) && Float.intBitsToFloat(yBits) > 0.0f) {
                    float pulled = edgeEffects.pullBottom(scaled);
                    if (!EdgeDirections.isActive(directions.bottomEdge)) {
                        directions.bottomEffect().finish();
                    }
                    consumedY = pulled == Float.intBitsToFloat((int) (scaled & 0xffffffffL)) ? Float.intBitsToFloat(yBits) : pulled / scale;
                } else {
                    consumedY = 0.0f;
                }
            } else {
                consumedY = 0.0f;
            }
            // The high 32 bits hold the x component, matched with the top edge when negative and
            // with the end edge when positive.
            int xBits = (int) (j >> 32);
            float consumedX;
            if (Float.intBitsToFloat(xBits) != 0.0f) {
                if (EdgeDirections.isActive(directions.topEdge) && Float.intBitsToFloat(xBits) < 0.0f) {
                    float pulled = edgeEffects.pullTop(scaled);
                    if (!EdgeDirections.isActive(directions.topEdge)) {
                        directions.topEffect().finish();
                    }
                    consumedX = pulled == Float.intBitsToFloat((int) (scaled >> 32)) ? Float.intBitsToFloat(xBits) : pulled / scale;
                } else if (EdgeDirections.isActive(directions.endEdge) && Float.intBitsToFloat(xBits) > 0.0f) {
                    float pulled = edgeEffects.pullEnd(scaled);
                    if (!EdgeDirections.isActive(directions.endEdge)) {
                        directions.endEffect().finish();
                    }
                    consumedX = pulled == Float.intBitsToFloat((int) (scaled >> 32)) ? Float.intBitsToFloat(xBits) : pulled / scale;
                } else {
                    consumedX = 0.0f;
                }
            } else {
                consumedX = 0.0f;
            }
            // Repacks consumedX and consumedY in the same layout; masking the y bits keeps a
            // negative float's sign extension out of the x half.
            long consumedByEdges = (long) Float.floatToRawIntBits(consumedX) << 32 | Float.floatToRawIntBits(consumedY) & 0xffffffffL;
            // Edges that absorbed anything have their stretch committed right away.
            if (!zx0.b(consumedByEdges, 0L)) {
                edgeEffects.commitStretch();
            }
            // Only what the edges left is offered to the scroll target, and what scrolling does
            // not take becomes the leftover.
            long remaining = zx0.d(j, consumedByEdges);
            long scrolled = target.computeScroll(target.startTime, remaining, target.phase);
            long consumedByScroll = new zx0(scrolled).a;
            long leftover = zx0.d(remaining, consumedByScroll);
            // Settling happens only when something was left to scroll, the scroll took part of it,
            // and at least one edge is still active.
            if ((Float.intBitsToFloat((int) (remaining >> 32)) != 0.0f || Float.intBitsToFloat((int) (remaining & 0xffffffffL)) != 0.0f)
                    && (Float.intBitsToFloat((int) (consumedByScroll >> 32)) != 0.0f
                    || Float.intBitsToFloat((int) (consumedByScroll & 0xffffffffL)) != 0.0f)
                    && (EdgeDirections.isActive(directions.topEdge) || EdgeDirections.isActive(directions.startEdge)
                    || EdgeDirections.isActive(directions.endEdge) || EdgeDirections.isActive(directions.bottomEdge))) {
                edgeEffects.settle();
            }
            boolean needsInvalidate;
            // Only phase 1 stretches edges with the leftover; other phases drop it.
            if (phase == 1) {
                int leftoverX = (int) (leftover >> 32);
                boolean pulledX;
                // A leftover within ±0.5 on an axis pulls nothing, so a leftover x of 0.3 leaves
                // both top and end untouched. A positive x pulls the top edge and a negative x the
                // end edge; for y, positive pulls start and negative pulls bottom.
                if (Float.intBitsToFloat(leftoverX) > 0.5f) {
                    edgeEffects.pullTop(leftover);
                    pulledX = true;
                } else if (Float.intBitsToFloat(leftoverX) < -0.5f) {
                    edgeEffects.pullEnd(leftover);
                    pulledX = true;
                } else {
                    pulledX = false;
                }
                int leftoverY = (int) (leftover & 0xffffffffL);
                boolean pulledY;
                if (Float.intBitsToFloat(leftoverY) > 0.5f) {
                    edgeEffects.pullStart(leftover);
                    pulledY = true;
                } else if (Float.intBitsToFloat(leftoverY) < -0.5f) {
                    edgeEffects.pullBottom(leftover);
                    pulledY = true;
                } else {
                    pulledY = false;
                }
                needsInvalidate = pulledX || pulledY;
            } else {
                needsInvalidate = false;
            }
            // Release step, skipped when nothing remained after the edges; it tests the original
            // input components, not the remaining ones.
            if (!zx0.b(remaining, 0L)) {
                boolean released;
                if (EdgeDirections.isPending(directions.topEdge) && Float.intBitsToFloat(xBits) < 0.0f) {
                    EdgeEffect effect = directions.topEffect();
                    float delta = Float.intBitsToFloat(xBits);
                    // An AccumulatingEdgeEffect is released only once its running total passes its
                    // threshold. Example: threshold 5, accumulated 3 and delta -9 give -6, and
                    // |-6| > 5 triggers onRelease. The total is not reset here. Any other
                    // EdgeEffect is released on the first qualifying delta.
                    if (effect instanceof AccumulatingEdgeEffect) {
                        AccumulatingEdgeEffect accumulating = (AccumulatingEdgeEffect) effect;
                        if (Math.abs(accumulating.accumulated += delta) > accumulating.threshold) {
                            accumulating.onRelease();
                        }
                    } else {
                        effect.onRelease();
                    }
                    // The flag is true when the edge still reports pending after the release step,
                    // and that later forces commitStretch.
                    released = EdgeDirections.isPending(directions.topEdge);
                } else {
                    released = false;
                }
                if (EdgeDirections.isPending(directions.endEdge) && Float.intBitsToFloat(xBits) > 0.0f) {
                    EdgeEffect effect = directions.endEffect();
                    float delta = Float.intBitsToFloat(xBits);
                    if (effect instanceof AccumulatingEdgeEffect) {
                        AccumulatingEdgeEffect accumulating = (AccumulatingEdgeEffect) effect;
                        if (Math.abs(accumulating.accumulated += delta) > accumulating.threshold) {
                            accumulating.onRelease();
                        }
                    } else {
                        effect.onRelease();
                    }
                    released = released || EdgeDirections.isPending(directions.endEdge);
                }
                if (EdgeDirections.isPending(directions.startEdge) && Float.intBitsToFloat(yBits) < 0.0f) {
                    EdgeEffect effect = directions.startEffect();
                    float delta = Float.intBitsToFloat(yBits);
                    if (effect instanceof AccumulatingEdgeEffect) {
                        AccumulatingEdgeEffect accumulating = (AccumulatingEdgeEffect) effect;
                        if (Math.abs(accumulating.accumulated += delta) > accumulating.threshold) {
                            accumulating.onRelease();
                        }
                    } else {
                        effect.onRelease();
                    }
                    released = released || EdgeDirections.isPending(directions.startEdge);
                }
                if (EdgeDirections.isPending(directions.bottomEdge) && Float.intBitsToFloat(yBits) > 0.0f) {
                    EdgeEffect effect = directions.bottomEffect();
                    float delta = Float.intBitsToFloat(yBits);
                    if (effect instanceof AccumulatingEdgeEffect) {
                        AccumulatingEdgeEffect accumulating = (AccumulatingEdgeEffect) effect;
                        if (Math.abs(accumulating.accumulated += delta) > accumulating.threshold) {
                            accumulating.onRelease();
                        }
                    } else {
                        effect.onRelease();
                    }
                    released = released || EdgeDirections.isPending(directions.bottomEdge);
                }
                needsInvalidate = released || needsInvalidate;
            }
            if (needsInvalidate) {
                edgeEffects.commitStretch();
            }
            // Returns the combined consumption of edges and scroll, not the leftover.
            return zx0.e(consumedByEdges, consumedByScroll);
        }
        // This path passes the raw phase argument i rather than the byte stored above.
        return flingCalculator.computeScroll(flingCalculator.startTime, j, i);
    }
}
