/*
 * kotlinx.serialization serializer that writes a UShortValue as an inline value over its raw short
 * and reads it back the same way. INSTANCE and descriptor are shared statics.
 */
package unnamed;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class UShortSerializer implements KSerializer {
    public static final UShortSerializer INSTANCE;
    public static final InlineDescriptor descriptor;

    public Object deserialize(Decoder decoder) {
        short value = decoder.decodeInline(descriptor).decodeShort();
        return new UShortValue(value);
    }

    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    public void serialize(Encoder encoder, Object value) {
        // The cast assumes value is a UShortValue, so any other type throws ClassCastException.
        short data = ((UShortValue) value).data;
        encoder.encodeInline(descriptor).encodeShort(data);
    }

    public UShortSerializer() {}

    static {
        INSTANCE = new UShortSerializer();
        // The descriptor is named kotlin.UShort and wraps the short serializer, so formats see an
        // inline value backed by a short.
        descriptor = ProxyHelper.inlinePrimitiveDescriptor("kotlin.UShort", ShortValueSerializer.INSTANCE);
    }
}
