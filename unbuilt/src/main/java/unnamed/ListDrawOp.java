/*
 * Places every Placeable of a list at offset (0,0), in list order, using the placement call chosen
 * by mode.
 */
package unnamed;

import java.util.ArrayList;

public final class ListDrawOp implements Continuation2 {
    /**
     * Mode 0 uses place, 1 uses placeRelative, and any other value uses placeWithLayer.
     */
    public final byte mode;
    public final ArrayList items;


    /**
     * The list reference is stored as given, so later changes to that list show up in the next
     * run.
     */
    public ListDrawOp(ArrayList list, byte mode) {
        this.mode = mode;
        this.items = list;
    }

    @Override
    public final Object run(Object placementScope) {
        ArrayList oldFlags2;
        UnitValue oldFlags = UnitValue.INSTANCE;
        switch (mode) {
            case 0 -> {
                oldFlags = UnitValue.INSTANCE;
                oldFlags2 = this.items;
                PlacementScope scope = (PlacementScope) placementScope;
                int i = 0;
                // The size is read once before looping, so the list must not change length while
                // run executes; an empty list places nothing.
                for (int size = oldFlags2.size(); i < size; size = size) {
                    PlacementScope.place(scope, (Placeable) oldFlags2.get(i), 0, 0);
                    i++;
                }
            }
            case 1 -> {
                oldFlags = UnitValue.INSTANCE;
                oldFlags2 = this.items;
                PlacementScope one = (PlacementScope) placementScope;
                int i = 0;
                for (int size = oldFlags2.size(); i < size; size = size) {
                    PlacementScope.placeRelative(one, (Placeable) oldFlags2.get(i), 0, 0);
                    i++;
                }
            }
            default -> {
                oldFlags = UnitValue.INSTANCE;
                oldFlags2 = this.items;
                PlacementScope scope2 = (PlacementScope) placementScope;
                int i = 0;
                for (int size = oldFlags2.size(); i < size; size = size) {
                    Placeable object = (Placeable) oldFlags2.get(i);
                    PlacementScope.placeWithLayer(scope2, object, 0, 0);
                    i++;
                }
            }
        }
        // The result is UnitValue in every mode.
        return oldFlags;
    }
}
