/*
 * Callback that reads a measured item's width and height, falling back to 0 by 0 when the item is
 * null, and packs them into one long. Both kinds run the same steps and return Unit.
 */
package unnamed;

public final class SizeMeasureFunction implements Continuation2 {
    public final byte kind;

    public final SizeOwner owner;
    public final SizeMeasurer measurer;


    public SizeMeasureFunction(SizeOwner owner, SizeMeasurer measurer, byte kind) {
        this.kind = kind;
        this.owner = owner;
        this.measurer = measurer;
    }

    @Override
    public final Object invoke(Object p1) {
        switch(this.kind) {
               case 0:
        {
            int width = 0; int height = 0;
            MeasuredItem result = (MeasuredItem)p1;
            if (result != null) {
                measurer.getClass();
                width = result.getMeasuredWidth();
                height = result.getMeasuredHeight();
            }
            long size = PackedSize.pack(width, height);
            new PackedSize(size);

            // owner is null-checked on every call, so a null owner throws even for a null item;
            // measurer is checked only when an item is present.
            owner.getClass();
            return UnitValue.INSTANCE;
        }
            default:
            {

                int width = 0; int height = 0;
                MeasuredItem result = (MeasuredItem)p1;
                if (result != null) {
                    measurer.getClass();
                    width = result.getMeasuredWidth();
                    height = result.getMeasuredHeight();
                }
                long size = PackedSize.pack(width, height);
                new PackedSize(size);

                owner.getClass();
                return UnitValue.INSTANCE;

            }
        }
    }
}
