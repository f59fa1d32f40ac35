/*
 * kotlinx.serialization serializer for single bytes, reached through the shared instance and a
 * descriptor named "kotlin.Byte". Decoding boxes the result of decodeByte. Encoding accepts any
 * Number and narrows it with byteValue, so 300 is written as 44.
 */
package unnamed;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class ByteSerializer implements KSerializer {
    public static final ByteSerializer instance = new ByteSerializer();
    public static final ByteDescriptor descriptor = new ByteDescriptor("kotlin.Byte", b71.c);

    @Override
    public final Object deserialize(Decoder decoder) {
        return Byte.valueOf(decoder.decodeByte());
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        encoder.encodeByte(((Number) obj).byteValue());
    }
}
