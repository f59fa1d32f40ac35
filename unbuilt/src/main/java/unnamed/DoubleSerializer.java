/*
 * Singleton kotlinx.serialization serializer for Double values: it reads and writes through the
 * decoder's and encoder's double primitives and reports a descriptor named "kotlin.Double" of the
 * DOUBLE kind. serialize accepts any Number and writes its double value.
 */
package unnamed;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class DoubleSerializer implements KSerializer {
   public static final DoubleSerializer INSTANCE = new DoubleSerializer();
   public static final ByteDescriptor descriptor = new ByteDescriptor("kotlin.Double", PrimitiveKinds.DOUBLE);

   @Override
   public final Object deserialize(Decoder decoder) {
      return decoder.decodeDouble();
   }

   @Override
   public final SerialDescriptor getDescriptor() {
      return descriptor;
   }

   @Override
   public final void serialize(Encoder encoder, Object value) {
      encoder.encodeDouble(((Number) value).doubleValue());
   }
}
