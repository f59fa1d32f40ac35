/*
 * Parent-data node that writes its weight and fill flag into a WeightState. It reuses the incoming
 * parent data when that is already a WeightState and creates a new one otherwise.
 */
package unnamed;

public final class WeightNode extends LayoutNode2 implements WeightModifier {
    public boolean fill;
    public float weightValue;

    @Override
    public final Object updateParentData(Object parentData) {
        WeightState weightState = parentData instanceof WeightState ? (WeightState) parentData : null;
        if (weightState == null) {
            weightState = new WeightState();
        }
        weightState.weight = this.weightValue;
        weightState.fill = this.fill;
        return weightState;
    }
}
