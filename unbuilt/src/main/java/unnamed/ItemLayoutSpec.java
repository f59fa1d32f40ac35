/*
 * Immutable description of a transformed item: name, rotation angle, pivot, scale, offset and clip
 * data, plus a children list. Bits of the mask argument replace individual arguments with defaults
 * before the fields are set.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ItemLayoutSpec {

    public final String name;

    public final float angle;

    public final float pivotX;

    public final float pivotY;

    public final float scaleX;

    public final float scaleY;

    public final float offsetX;

    public final float offsetY;

    public final List clipData;

    public final ArrayList children;

    public ItemLayoutSpec(String name, float angle, float pivotX, float pivotY, float scaleX, float scaleY, float offsetX,
            float offsetY, List clipData, int mask) {
        // Each mask bit resets one argument. Bit 1 sets the name to "", bit 2 the angle to 0, bits
        // 4 and 8 the pivot to 0, bits 0x10 and 0x20 the scale to 1, bits 0x40 and 0x80 the offset
        // to 0, and bit 0x100 the clip data to EmptyList. For example, mask 0x30 keeps everything
        // except the two scales, which become 1.
        if ((mask & 1) != 0) {
            name = "";
        }
        if ((mask & 2) != 0) {
            angle = 0.0F;
        }
        if ((mask & 4) != 0) {
            pivotX = 0.0F;
        }
        if ((mask & 8) != 0) {
            pivotY = 0.0F;
        }
        if ((mask & 0x10) != 0) {
            scaleX = 1.0F;
        }
        if ((mask & 0x20) != 0) {
            scaleY = 1.0F;
        }
        if ((mask & 0x40) != 0) {
            offsetX = 0.0F;
        }
        if ((mask & 0x80) != 0) {
            offsetY = 0.0F;
        }
        if ((mask & 0x100) != 0) {
            int defaultValue = VectorDefaults.defaultValue;
            clipData = EmptyList.INSTANCE;
        }
        // Each instance gets its own new, empty list. The field is final, but the list can still
        // be filled afterwards.
        ArrayList list = new ArrayList<>();
        this.name = name;
        this.angle = angle;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.clipData = clipData;
        this.children = list;
    }
}
