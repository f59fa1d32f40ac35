/*
 * Describes an array whose elements follow the wrapped descriptor, reporting a serial name derived
 * from the element's name.
 */
package unnamed;

import kotlinx.serialization.descriptors.SerialDescriptor;

public final class ArrayDescriptor extends ElementListDescriptor {
    public final String serialName;

    public ArrayDescriptor(SerialDescriptor serialDescriptor) {
        super(serialDescriptor);
        // Built once here; for example, an element named kotlin.Int yields kotlin.IntArray.
        this.serialName = serialDescriptor.getSerialName() + "Array";
    }


    @Override
    public final String getSerialName() {
        return serialName;
    }
}
