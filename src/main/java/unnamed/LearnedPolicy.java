/*
 * Value object for the policy columns of one learned row, compared by content so that two
 * separately read rows count as the same policy when all columns match.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

/** The policy columns of one learned row (winner, suppressed, prior_winner, policy_rev); equal when all four are. */
public final class LearnedPolicy {
    public final String winner;
    public final boolean suppressed;
    public final String priorWinner;
    public final int policyRev;

    public LearnedPolicy(String winner, boolean suppressed, String priorWinner, int policyRev) {
        this.winner = winner;
        this.suppressed = suppressed;
        this.priorWinner = priorWinner;
        this.policyRev = policyRev;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof LearnedPolicy)) {
            return false;
        }
        LearnedPolicy o = (LearnedPolicy) other;
        return Intrinsics.areEqual(winner, o.winner) && suppressed == o.suppressed
                && Intrinsics.areEqual(priorWinner, o.priorWinner) && policyRev == o.policyRev;
    }

    @Override
    public int hashCode() {
        // Folds the four columns left to right with factor 31, using the same fields as equals so
        // equal policies hash alike; winner hash h, suppressed false (1237), priorWinner hash p
        // and rev 2 give ((h*31+1237)*31+p)*31+2.
        return ((winner.hashCode() * 31 + Boolean.hashCode(suppressed)) * 31 + priorWinner.hashCode()) * 31 + policyRev;
    }
}
