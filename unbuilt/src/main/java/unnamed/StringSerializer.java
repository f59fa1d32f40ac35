/*
 * Serializes plain strings with kotlinx.serialization. The descriptor is a primitive STRING kind
 * named kotlin.String, deserialize reads through decodeString, and serialize writes through
 * encodeString.
 */
package unnamed;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class StringSerializer implements KSerializer {

    public static final StringSerializer INSTANCE = new StringSerializer();
    public static final PrimitiveDescriptor descriptor = new PrimitiveDescriptor("kotlin.String", PrimitiveKinds.STRING);

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        return decoder.decodeString();
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        // The value must be a non-null String. Any other type fails the cast with
        // ClassCastException, and null throws NullPointerException at getClass.
        String str = (String) obj;
        str.getClass();
        encoder.encodeString(str);
    }
}
