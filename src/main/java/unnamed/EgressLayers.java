/*
 * Immutable pair of two source strings, compared and hashed by value.
 */
package unnamed;

public final class EgressLayers {
    public final String winnerSource;
    public final String rttSource;

    public EgressLayers(String winnerSource, String rttSource) {
        this.winnerSource = winnerSource;
        this.rttSource = rttSource;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EgressLayers)) {
            return false;
        }
        EgressLayers egressLayers = (EgressLayers) obj;
        // Both fields are dereferenced here, so equality assumes neither field is null.
        return this.winnerSource.equals(egressLayers.winnerSource) &&
                this.rttSource.equals(egressLayers.rttSource);
    }

    @Override
    public int hashCode() {
        // Boolean.hashCode(false) adds the constant 1237 to the value HashUtil.mixString derives
        // from both strings. No field backs that constant, just as toString always prints
        // attachProbeErr=false.
        return Boolean.hashCode(false) + HashUtil.mixString(
                this.winnerSource.hashCode() * 31, 31, this.rttSource);
    }

    public String toString() {
        return Bits.builderOf("EgressLayers(winnerSource=", this.winnerSource, ", rttSource=", this.rttSource, ", attachProbeErr=false)").toString();
    }
}
